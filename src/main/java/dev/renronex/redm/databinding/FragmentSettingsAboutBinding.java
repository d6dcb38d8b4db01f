package dev.renronex.redm.databinding;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;

import dev.renronex.redm.views.SettingsElement;

/**
 * Holds the views of the settings About screen. The ConstraintLayout entries are plain rows,
 * unlike the SettingsElement entries.
 */
public final class FragmentSettingsAboutBinding {
  public final NestedScrollView rootView;

  public final SettingsElement aboutTranslatorButton;

  public final SettingsElement appCodeNameButton;

  public final SettingsElement appVersionButton;

  public final ConstraintLayout greenDekuButton;

  public final SettingsElement iconsButton;

  public final ConstraintLayout nalivaykoButton;

  public final SettingsElement rateAppButton;

  public final ConstraintLayout redFrogButton;

  public final ConstraintLayout salmonButton;

  public final SettingsElement showPictureButton;

  public final SettingsElement soverflowButton;

  public final SettingsElement twemojiButton;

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
}
