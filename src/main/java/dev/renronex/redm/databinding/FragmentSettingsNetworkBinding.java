package dev.renronex.redm.databinding;

import androidx.core.widget.NestedScrollView;

import dev.renronex.redm.views.SettingsElement;

/**
 * Holds the scroll root and the two settings rows of the network settings screen.
 */
public final class FragmentSettingsNetworkBinding {
  public final NestedScrollView rootView;

  public final SettingsElement libSocialLoginButton;

  public final SettingsElement settingsUserAgent;

  public FragmentSettingsNetworkBinding(NestedScrollView rootView,
      SettingsElement libSocialLoginButton, SettingsElement settingsUserAgent) {
    this.rootView = rootView;
    this.libSocialLoginButton = libSocialLoginButton;
    this.settingsUserAgent = settingsUserAgent;
  }
}
