/*
 * Holds direct references to the main activity's views. inflate picks one of two layouts from the
 * stored interface_type setting and hands the result to bind. bind looks each view up by ID and
 * builds the nested content binding; any ID absent from the chosen layout leaves its field null.
 */
package dev.renronex.redm.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import dev.renronex.redm.R;

/**
 * Views of the main activity, from activity_main or, for the rail interface, activity_main_rail.
 */
public final class ActivityMainBinding {
  public final CollapsingToolbarLayout collapsingLayout;

  public final ContentMainBinding contentMainLayout;

  public final ConstraintLayout drawerLayout;

  public final FloatingActionButton fab;

  public final CoordinatorLayout mainActivityView;

  public final MaterialToolbar toolbar;

  public final AppBarLayout toolbarAppbarLayout;

  public final ImageView toolbarBackground;

  public final ImageView toolbarBackgroundShadow;

  /**
   * Top of the inflated tree, returned by getRoot.
   */
  public final ConstraintLayout rootView;

  /**
   * Main activity layout. contentMainLayout holds the bindings of the included content_main
   * layout.
   */
  public ActivityMainBinding(ConstraintLayout rootView,
      CollapsingToolbarLayout collapsingLayout,
      ContentMainBinding contentMainLayout, ConstraintLayout drawerLayout,
      FloatingActionButton fab, CoordinatorLayout mainActivityView,
      MaterialToolbar toolbar, AppBarLayout toolbarAppbarLayout,
      ImageView toolbarBackground, ImageView toolbarBackgroundShadow) {
    this.rootView = rootView;
    this.collapsingLayout = collapsingLayout;
    this.contentMainLayout = contentMainLayout;
    this.drawerLayout = drawerLayout;
    this.fab = fab;
    this.mainActivityView = mainActivityView;
    this.toolbar = toolbar;
    this.toolbarAppbarLayout = toolbarAppbarLayout;
    this.toolbarBackground = toolbarBackground;
    this.toolbarBackgroundShadow = toolbarBackgroundShadow;
  }

  public ConstraintLayout getRoot() {
    return rootView;
  }

  public static ActivityMainBinding inflate(LayoutInflater inflater) {
    // The setting is read on each call: 1 selects the rail layout, and any other value, including
    // the default 0 when unset, selects the standard one. The tree is inflated without a parent
    // and is not attached, so the caller must install it.
    return bind(inflater.inflate(dev.renronex.redm.preferences.ApplicationSettingsManager.settings.getInt("interface_type", 0) == 1 ? R.layout.activity_main_rail : R.layout.activity_main, null, false));
  }

  public static ActivityMainBinding bind(View v) {
    // The root must be a ConstraintLayout or the cast throws; the included content layout gets its
    // own binding through ContentMainBinding.bind.
    return new ActivityMainBinding((ConstraintLayout) v, v.findViewById(R.id.collapsing_layout),
        ContentMainBinding.bind(v.findViewById(R.id.content_main_layout)), v.findViewById(R.id.drawer_layout),
        v.findViewById(R.id.fab), v.findViewById(R.id.main_activity_view), v.findViewById(R.id.toolbar),
        v.findViewById(R.id.toolbar_appbar_layout), v.findViewById(R.id.toolbar_background),
        v.findViewById(R.id.toolbar_background_shadow));
  }
}
