/*
 * Inflates the network settings layout and keeps its root scroll view plus two SettingsElement
 * rows, found by ID.
 */
package dev.renronex.redm.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import dev.renronex.redm.R;

import androidx.core.widget.NestedScrollView;

import dev.renronex.redm.views.SettingsElement;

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

  public NestedScrollView getRoot() {
    return rootView;
  }

  /**
   * When attachToParent is true and parent is non-null, the inflater returns parent, so the
   * NestedScrollView cast then applies to the parent. The two SettingsElement arguments share a
   * type and must stay in constructor order.
   */
  public static FragmentSettingsNetworkBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
    View v = inflater.inflate(R.layout.fragment_settings_network, parent, attachToParent);
    return new FragmentSettingsNetworkBinding((NestedScrollView) v, v.findViewById(R.id.lib_social_login_button), v.findViewById(R.id.settings_user_agent));
  }
}
