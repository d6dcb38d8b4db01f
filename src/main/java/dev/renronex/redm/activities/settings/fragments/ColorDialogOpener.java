/*
 * Shows one of the two prebuilt color picker dialogs when its setting row is clicked: kind 0 for
 * the fullscreen background, any other kind for the fullscreen text color. It splits the
 * fragment's current color string, shows the dialog and loads that color into the picker. It then
 * wires the Set and Default buttons to ColorConfirmListener and ColorResetListener with the same
 * kind. The same AlertDialog instance serves every click, so fresh listeners replace the old ones
 * on each opening.
 */
package dev.renronex.redm.activities.settings.fragments;

import androidx.appcompat.app.AlertDialog;

import dev.renronex.colors.picker.compat.ColorCompat;
import dev.renronex.colors.picker.views.ColorPickerView;
import dev.renronex.redm.R;
import dev.renronex.redm.views.OnSettingClickedListener;

final class ColorDialogOpener implements OnSettingClickedListener {
        private final AlertDialog dialog;
        private final SettingsReaderFragment fragment;
        private final int kind;

        ColorDialogOpener(SettingsReaderFragment fragment, AlertDialog alertDialog, int kind) {
            this.kind = kind;
            this.fragment = fragment;
            this.dialog = alertDialog;
        }

        @Override
        public final void onClick() {
            switch (kind) {
                case 0: {
                    SettingsReaderFragment self = fragment;

                    // The string must have the form "rgb;R;G;B" with integer parts; for example,
                    // the default "rgb;0;0;0" splits into four elements, and indexes 1 to 3 are
                    // parsed below.
                    String[] currentBackgroundColorString = self.fullscreenBackgroundColorString.split(";");

                    // Only the rgb form is handled, so any other first part makes this click do
                    // nothing.
                    if (currentBackgroundColorString[0].equals("rgb")) {
                        AlertDialog fullscreen_background_dialog = dialog;
                        // show() comes before findViewById and getButton because the dialog's
                        // content and buttons are set up only once it is shown.
                        fullscreen_background_dialog.show();

                        ((ColorPickerView) fullscreen_background_dialog.findViewById(R.id.fullscreen_background_dialog_color_picker)).setColor(
                                ColorCompat.valueOf(
                                        Integer.parseInt(currentBackgroundColorString[1]),
                                        Integer.parseInt(currentBackgroundColorString[2]),
                                        Integer.parseInt(currentBackgroundColorString[3])
                                )
                        );
                        // Putting the listeners on the buttons themselves keeps the dialog open on
                        // click. ColorConfirmListener dismisses it after copying the color, while
                        // Default only resets the picker.
                        fullscreen_background_dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new ColorConfirmListener(self, fullscreen_background_dialog, 0));
                        fullscreen_background_dialog.getButton(AlertDialog.BUTTON_NEUTRAL).setOnClickListener(new ColorResetListener(fullscreen_background_dialog, 0));
                    }

                    return;
                }

                default: {
                    SettingsReaderFragment self = fragment;

                    String[] currentTextColorString = self.fullscreenTextColorString.split(";");

                    if (currentTextColorString[0].equals("rgb")) {
                        AlertDialog settings_fullscreen_text_color_dialog = dialog;
                        settings_fullscreen_text_color_dialog.show();

                        ((ColorPickerView) settings_fullscreen_text_color_dialog.findViewById(R.id.fullscreen_text_dialog_color_picker)).setColor(
                                ColorCompat.valueOf(
                                        Integer.parseInt(currentTextColorString[1]),
                                        Integer.parseInt(currentTextColorString[2]),
                                        Integer.parseInt(currentTextColorString[3])
                                )
                        );

                        settings_fullscreen_text_color_dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new ColorConfirmListener(self, settings_fullscreen_text_color_dialog, 1));
                        settings_fullscreen_text_color_dialog.getButton(AlertDialog.BUTTON_NEUTRAL).setOnClickListener(new ColorResetListener(settings_fullscreen_text_color_dialog, 1));
                    }
                }
            }
        }
    }
