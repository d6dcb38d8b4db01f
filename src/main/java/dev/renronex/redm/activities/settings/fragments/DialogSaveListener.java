/*
 * Runs when a dialog button built with it is pressed, and acts on its layout according to kind.
 * Kinds 0, 3, 4 and the default (5) serve the progress bar, exit button, first-page and last-page
 * dialogs. Each turns the checked radio button into an integer code, commits it to the settings
 * and dismisses the dialog. Kinds 1 and 2 only reset widgets: 1 returns an account login form to
 * its input state with an empty token, and 2 unchecks a logout checkbox. BehaviorDialogOpener
 * reads the written codes back to pre-check the buttons.
 */
package dev.renronex.redm.activities.settings.fragments;

import android.content.DialogInterface;
import android.view.View;
import android.widget.RadioGroup;

import com.google.android.material.checkbox.MaterialCheckBox;
import com.google.android.material.textfield.TextInputEditText;

import dev.renronex.redm.R;
import dev.renronex.redm.preferences.ApplicationSettingsManager;

final class DialogSaveListener implements DialogInterface.OnClickListener {
    private final View view;
    private final int kind;

    DialogSaveListener(View view, int kind) {
        this.kind = kind;
        this.view = view;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (kind) {
            case 0: {
                View settings_show_progressbar_layout = view;

                RadioGroup selectProgressbarVariantsView = settings_show_progressbar_layout.findViewById(R.id.show_pb_radio_group);
                // Code 0 also results when the none button or no button is checked, because the id
                // then matches neither branch. For example, bottom checked gives 2.
                int selectProgressbarVariants = 0;
                if (selectProgressbarVariantsView.getCheckedRadioButtonId() == R.id.show_pb_in_top) {
                    selectProgressbarVariants = 1;
                } else if (selectProgressbarVariantsView.getCheckedRadioButtonId() == R.id.show_pb_in_bottom) {
                    selectProgressbarVariants = 2;
                }

                ApplicationSettingsManager.settings.edit().putInt("show_pb_in_fullscreen", selectProgressbarVariants).commit();
                dialog.dismiss();

                return;
            }

            case 1: {
                View accountLoginLayout = view;

                // Restores the login layout's input state: the form is shown, progress and status
                // are hidden, and the token text is emptied.
                accountLoginLayout.findViewById(R.id.account_login_layout).setVisibility(View.VISIBLE);
                accountLoginLayout.findViewById(R.id.login_progress).setVisibility(View.GONE);
                accountLoginLayout.findViewById(R.id.account_login_status).setVisibility(View.GONE);
                ((TextInputEditText) accountLoginLayout.findViewById(R.id.account_token)).setText("");

                return;
            }

            case 2: {
                ((MaterialCheckBox) view.findViewById(R.id.logout_from_lib_social_checkbox)).setChecked(false);

                return;
            }

            case 3: {
                View settings_show_fullscreen_exit_button_layout = view;

                RadioGroup selectProgressbarVariantsView = settings_show_fullscreen_exit_button_layout.findViewById(R.id.show_eb_radio_group);
                // The names come from the progress bar branch but here hold the exit button
                // position: lt 1, rt 2, lb 3, rb 4, and 0 for none or nothing checked.
                int selectProgressbarVariants = 0;
                if (selectProgressbarVariantsView.getCheckedRadioButtonId() == R.id.show_eb_in_lt) {
                    selectProgressbarVariants = 1;
                } else if (selectProgressbarVariantsView.getCheckedRadioButtonId() == R.id.show_eb_in_rt) {
                    selectProgressbarVariants = 2;
                } else if (selectProgressbarVariantsView.getCheckedRadioButtonId() == R.id.show_eb_in_lb) {
                    selectProgressbarVariants = 3;
                } else if (selectProgressbarVariantsView.getCheckedRadioButtonId() == R.id.show_eb_in_rb) {
                    selectProgressbarVariants = 4;
                }

                ApplicationSettingsManager.settings.edit().putInt("show_fullscreen_exit_button", selectProgressbarVariants).commit();
                dialog.dismiss();

                return;
            }

            case 4: {
                View settings_first_page_behavior_layout = view;

                RadioGroup selectProgressbarVariantsView = settings_first_page_behavior_layout.findViewById(R.id.first_page_behavior_radio_group);
                // Written under first_page_behavior: 0 none or nothing checked, 1 close, 2 jump.
                int selectProgressbarVariants = 0;
                if (selectProgressbarVariantsView.getCheckedRadioButtonId() == R.id.first_page_behavior_close) {
                    selectProgressbarVariants = 1;
                } else if (selectProgressbarVariantsView.getCheckedRadioButtonId() == R.id.first_page_behavior_jump) {
                    selectProgressbarVariants = 2;
                }

                ApplicationSettingsManager.settings.edit().putInt("first_page_behavior", selectProgressbarVariants).commit();
                dialog.dismiss();

                return;
            }

            default: {
                View settings_last_page_behavior_layout = view;

                RadioGroup selectProgressbarVariantsView = settings_last_page_behavior_layout.findViewById(R.id.last_page_behavior_radio_group);
                // Same codes for the last page: 0 none or nothing checked, 1 close, 2 jump.
                int selectProgressbarVariants = 0;
                if(selectProgressbarVariantsView.getCheckedRadioButtonId() == R.id.last_page_behavior_close) {
                    selectProgressbarVariants = 1;
                } else if(selectProgressbarVariantsView.getCheckedRadioButtonId() == R.id.last_page_behavior_jump) {
                    selectProgressbarVariants = 2;
                }

                ApplicationSettingsManager.settings.edit().putInt("last_page_behavior", selectProgressbarVariants).commit();
                dialog.dismiss();
            }
        }
    }
}
