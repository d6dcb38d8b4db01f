/*
 * Handles the Set button of the two color picker dialogs. It reads the picker's current color,
 * stores it on the fragment as an "rgb;R;G;B" string and dismisses the dialog. Kind 0 writes the
 * background field and any other kind the text color field. Nothing is persisted here, because
 * SettingsReaderFragment saves both fields in onDestroyView.
 */
package dev.renronex.redm.activities.settings.fragments;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

import dev.renronex.colors.picker.compat.ColorCompat;
import dev.renronex.colors.picker.views.ColorPickerView;
import dev.renronex.redm.R;

    final class ColorConfirmListener implements View.OnClickListener {
        private final AlertDialog dialog;
        private final SettingsReaderFragment fragment;
        private final int kind;

        ColorConfirmListener(SettingsReaderFragment fragment, AlertDialog alertDialog, int kind) {
            this.kind = kind;
            this.fragment = fragment;
            this.dialog = alertDialog;
        }

        @Override
        public final void onClick(View view) {
            switch (kind) {
                case 0: {
                    SettingsReaderFragment self = fragment;
                    AlertDialog fullscreen_background_dialog = dialog;

                    ColorCompat backgroundColor = ((ColorPickerView) fullscreen_background_dialog.findViewById(R.id.fullscreen_background_dialog_color_picker)).getColor();
                    // Example: red 255, green 128, blue 0 becomes "rgb;255;128;0", the format that
                    // ColorDialogOpener splits on the next opening.
                    self.fullscreenBackgroundColorString = "rgb;" + backgroundColor.red +
                            ";" + backgroundColor.green +
                            ";" + backgroundColor.blue;

                    // Dismissal is explicit because ColorDialogOpener puts this listener directly
                    // on the button, which replaces the dialog's own dismiss-on-click.
                    fullscreen_background_dialog.dismiss();

                    return;
                }

                default: {
                    SettingsReaderFragment self = fragment;
                    AlertDialog settings_fullscreen_text_color_dialog = dialog;

                    ColorCompat textColor = ((ColorPickerView) settings_fullscreen_text_color_dialog.findViewById(R.id.fullscreen_text_dialog_color_picker)).getColor();
                    self.fullscreenTextColorString = "rgb;" + textColor.red +
                            ";" + textColor.green +
                            ";" + textColor.blue;

                    settings_fullscreen_text_color_dialog.dismiss();
                }
            }
        }
    }
