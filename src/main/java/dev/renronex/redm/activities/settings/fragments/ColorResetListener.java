/*
 * Handles the Default button of the two color picker dialogs by resetting the picker to the
 * fragment's fallback colors: black (0, 0, 0) for kind 0, the background, and white (255, 255,
 * 255) for any other kind, the text. Only the picker changes, and the fragment's color string
 * stays as it was until Set is pressed.
 */
package dev.renronex.redm.activities.settings.fragments;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

import dev.renronex.colors.picker.compat.ColorCompat;
import dev.renronex.colors.picker.views.ColorPickerView;
import dev.renronex.redm.R;

final class ColorResetListener implements View.OnClickListener {

        private final AlertDialog dialog;
        private final int kind;

        ColorResetListener(AlertDialog alertDialog, int kind) {
            this.kind = kind;
            this.dialog = alertDialog;
        }

        @Override
        public final void onClick(View view) {
            switch (kind) {
                case 0: {
                    ((ColorPickerView) dialog.findViewById(R.id.fullscreen_background_dialog_color_picker)).setColor(ColorCompat.valueOf(0, 0, 0));
                    return;
                }

                default: {
                    ((ColorPickerView) dialog.findViewById(R.id.fullscreen_text_dialog_color_picker)).setColor(ColorCompat.valueOf(255, 255, 255));
                }
            }
        }
    }
