/*
 * Looks up the views of the about-settings screen in an existing tree whose root is a
 * NestedScrollView, keeping each as a field. There are eight SettingsElement rows and four plain
 * ConstraintLayout containers.
 */
package dev.renronex.redm.databinding;

import android.view.View;

import dev.renronex.redm.R;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;

import dev.renronex.redm.views.SettingsElement;

public final class FragmentSettingsAboutBinding {
  public final NestedScrollView rootView;

  public final SettingsElement aboutTranslatorButton;

  public final SettingsElement appCodeNameButton;

  public final SettingsElement appVersionButton;

  /**
   * One of the four entries typed as ConstraintLayout rather than SettingsElement, so code using
   * it gets only generic layout and View methods.
   */
  public final ConstraintLayout greenDekuButton;

  public final SettingsElement iconsButton;

  public final ConstraintLayout nalivaykoButton;

  public final SettingsElement rateAppButton;

  public final ConstraintLayout redFrogButton;

  public final ConstraintLayout salmonButton;

  public final SettingsElement showPictureButton;

  public final SettingsElement soverflowButton;

  public final SettingsElement twemojiButton;

  /**
   * Parameters and fields both follow alphabetical ID order. Eight share the SettingsElement type
   * and four the ConstraintLayout type, so only position ties each ID to its field.
   */
  public FragmentSettingsAboutBinding(NestedScrollView rootView,
      SettingsElement aboutTranslatorButton,
      SettingsElement appCodeNameButton,
      SettingsElement appVersionButton,
      ConstraintLayout greenDekuButton,
      SettingsElement iconsButton,
      ConstraintLayout nalivaykoButton,
      SettingsElement rateAppButton,
      ConstraintLayout redFrogButton,
      ConstraintLayout salmonButton,
      SettingsElement showPictureButton,
      SettingsElement soverflowButton,
      SettingsElement twemojiButton) {
    this.rootView = rootView;
    this.aboutTranslatorButton = aboutTranslatorButton;
    this.appCodeNameButton = appCodeNameButton;
    this.appVersionButton = appVersionButton;
    this.greenDekuButton = greenDekuButton;
    this.iconsButton = iconsButton;
    this.nalivaykoButton = nalivaykoButton;
    this.rateAppButton = rateAppButton;
    this.redFrogButton = redFrogButton;
    this.salmonButton = salmonButton;
    this.showPictureButton = showPictureButton;
    this.soverflowButton = soverflowButton;
    this.twemojiButton = twemojiButton;
  }

  /**
   * Root of the tree passed to bind.
   */
  public NestedScrollView getRoot() {
    return rootView;
  }

  public static FragmentSettingsAboutBinding bind(View v) {
    // v must be the NestedScrollView root or the cast throws; an ID absent from the tree leaves
    // its field null instead of failing.
    return new FragmentSettingsAboutBinding((NestedScrollView) v, v.findViewById(R.id.about_translator_button),
        v.findViewById(R.id.app_code_name_button), v.findViewById(R.id.app_version_button), v.findViewById(R.id.green_deku_button),
        v.findViewById(R.id.icons_button), v.findViewById(R.id.nalivayko_button), v.findViewById(R.id.rate_app_button),
        v.findViewById(R.id.red_frog_button), v.findViewById(R.id.salmon_button), v.findViewById(R.id.show_picture_button),
        v.findViewById(R.id.soverflow_button), v.findViewById(R.id.twemoji_button));
  }
}
