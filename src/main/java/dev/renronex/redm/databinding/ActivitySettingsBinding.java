/*
 * Holds the three views of the settings screen as final fields, set once by the caller through the
 * constructor; getRoot returns the same coordinator layout that rootView holds.
 */
package dev.renronex.redm.databinding;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.tabs.TabLayout;

/**
 * Views of activity_settings: the coordinator root, the tab bar and the toolbar.
 */
public final class ActivitySettingsBinding {
  public final CoordinatorLayout rootView;

  public final TabLayout tabsLayout;

  public final MaterialToolbar toolbar;

  public ActivitySettingsBinding(CoordinatorLayout rootView, TabLayout tabsLayout, MaterialToolbar toolbar) {
    this.rootView = rootView;
    this.tabsLayout = tabsLayout;
    this.toolbar = toolbar;
  }

  public CoordinatorLayout getRoot() {
    return rootView;
  }
}
