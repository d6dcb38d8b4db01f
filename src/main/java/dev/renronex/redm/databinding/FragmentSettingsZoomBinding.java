/*
 * Inflates fragment_settings_zoom through inflate, which casts the inflated result to
 * NestedScrollView. The private constructor then finds each settings row and the zoom values view
 * by id under that root. The fields stay fixed once the binding is built, and getRoot returns the
 * scroll view.
 */
package dev.renronex.redm.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.widget.NestedScrollView;

import dev.renronex.redm.R;
import dev.renronex.redm.views.SettingsElement;

/**
 * Views of fragment_settings_zoom.
 */
public final class FragmentSettingsZoomBinding {
  public final NestedScrollView rootView;

  public final SettingsElement animationSpeedButton;

  public final SettingsElement enableZoomButton;

  public final SettingsElement switchToOldZoomButton;

  public final SettingsElement zoomActivationTimeButton;

  public final SettingsElement zoomAddButton;

  /**
   * Typed as a plain View, so a caller has to cast it before using any TextView methods on it.
   */
  public final View zoomValuesTv;

  /**
   * Each findViewById searches the root's whole subtree; an id that isn't there leaves its field
   * null and raises no error.
   */
  private FragmentSettingsZoomBinding(NestedScrollView rootView) {
    this.rootView = rootView;
    this.animationSpeedButton = rootView.findViewById(R.id.animation_speed_button);
    this.enableZoomButton = rootView.findViewById(R.id.enable_zoom_button);
    this.switchToOldZoomButton = rootView.findViewById(R.id.switch_to_old_zoom_button);
    this.zoomActivationTimeButton = rootView.findViewById(R.id.zoom_activation_time_button);
    this.zoomAddButton = rootView.findViewById(R.id.zoom_add_button);
    this.zoomValuesTv = rootView.findViewById(R.id.zoom_values_tv);
  }

  public NestedScrollView getRoot() {
    return rootView;
  }

  /**
   * When attachToParent is true and parent is not null, LayoutInflater.inflate returns the parent
   * instead of the new layout. The cast then succeeds only if parent is itself a NestedScrollView,
   * so pass false unless that holds.
   */
  public static FragmentSettingsZoomBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
    return new FragmentSettingsZoomBinding((NestedScrollView) inflater.inflate(R.layout.fragment_settings_zoom, parent, attachToParent));
  }
}
