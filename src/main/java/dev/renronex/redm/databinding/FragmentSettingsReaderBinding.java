/*
 * Finds the fifteen SettingsElement rows of the reader settings screen in an existing tree rooted
 * at a NestedScrollView and keeps each as a field. bind is the only entry point: it casts the
 * root, looks every row up by ID and passes the rows by position to the constructor, which stores
 * them unchanged.
 */
package dev.renronex.redm.databinding;

import android.view.View;

import dev.renronex.redm.R;

import androidx.core.widget.NestedScrollView;

import dev.renronex.redm.views.SettingsElement;

public final class FragmentSettingsReaderBinding {
  /**
   * Public and final like the rows, and also returned by getRoot.
   */
  public final NestedScrollView rootView;

  public final SettingsElement alternativeControllersButton;

  public final SettingsElement autoAddBookmarkButton;

  public final SettingsElement clickLimitsButton;

  public final SettingsElement firstPageBehaviorButton;

  public final SettingsElement fullscreenBackgroundColorButton;

  public final SettingsElement inverseControllersButton;

  public final SettingsElement lastPageBehaviorButton;

  public final SettingsElement loadHighQualityPdfButton;

  public final SettingsElement pageTimerButton;

  /**
   * Unlike its neighbours, this row's ID has no button suffix, but it is bound the same way.
   */
  public final SettingsElement settingsFullscreenTextColor;

  public final SettingsElement showFullscreenExitButtonButton;

  public final SettingsElement showProgressbarButton;

  public final SettingsElement skipPagesButton;

  public final SettingsElement swipeControllersButton;

  public final SettingsElement useControllersToListButton;

  /**
   * All fifteen row parameters have the same type, so the compiler cannot catch a reordered
   * argument. The order here, in the assignments and in bind must agree, and all three follow
   * alphabetical ID order.
   */
  public FragmentSettingsReaderBinding(NestedScrollView rootView,
      SettingsElement alternativeControllersButton, SettingsElement autoAddBookmarkButton,
      SettingsElement clickLimitsButton, SettingsElement firstPageBehaviorButton,
      SettingsElement fullscreenBackgroundColorButton,
      SettingsElement inverseControllersButton, SettingsElement lastPageBehaviorButton,
      SettingsElement loadHighQualityPdfButton, SettingsElement pageTimerButton,
      SettingsElement settingsFullscreenTextColor,
      SettingsElement showFullscreenExitButtonButton,
      SettingsElement showProgressbarButton, SettingsElement skipPagesButton,
      SettingsElement swipeControllersButton, SettingsElement useControllersToListButton) {
    // Each parameter is stored as is; no view is checked for null here.
    this.rootView = rootView;
    this.alternativeControllersButton = alternativeControllersButton;
    this.autoAddBookmarkButton = autoAddBookmarkButton;
    this.clickLimitsButton = clickLimitsButton;
    this.firstPageBehaviorButton = firstPageBehaviorButton;
    this.fullscreenBackgroundColorButton = fullscreenBackgroundColorButton;
    this.inverseControllersButton = inverseControllersButton;
    this.lastPageBehaviorButton = lastPageBehaviorButton;
    this.loadHighQualityPdfButton = loadHighQualityPdfButton;
    this.pageTimerButton = pageTimerButton;
    this.settingsFullscreenTextColor = settingsFullscreenTextColor;
    this.showFullscreenExitButtonButton = showFullscreenExitButtonButton;
    this.showProgressbarButton = showProgressbarButton;
    this.skipPagesButton = skipPagesButton;
    this.swipeControllersButton = swipeControllersButton;
    this.useControllersToListButton = useControllersToListButton;
  }

  public NestedScrollView getRoot() {
    return rootView;
  }

  /**
   * v must be the NestedScrollView root or the cast throws ClassCastException. Each lookup
   * searches v's subtree; an ID the layout lacks yields a null field, which only surfaces later
   * when that row is used.
   */
  public static FragmentSettingsReaderBinding bind(View v) {
    return new FragmentSettingsReaderBinding((NestedScrollView) v, v.findViewById(R.id.alternative_controllers_button),
        v.findViewById(R.id.auto_add_bookmark_button), v.findViewById(R.id.click_limits_button), v.findViewById(R.id.first_page_behavior_button),
        v.findViewById(R.id.fullscreen_background_color_button), v.findViewById(R.id.inverse_controllers_button),
        v.findViewById(R.id.last_page_behavior_button), v.findViewById(R.id.load_high_quality_pdf_button), v.findViewById(R.id.page_timer_button),
        v.findViewById(R.id.settings_fullscreen_text_color), v.findViewById(R.id.show_fullscreen_exit_button_button),
        v.findViewById(R.id.show_progressbar_button), v.findViewById(R.id.skip_pages_button), v.findViewById(R.id.swipe_controllers_button),
        v.findViewById(R.id.use_controllers_to_list_button));
  }
}
