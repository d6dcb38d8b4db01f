/*
 * Opens one of four single-choice settings dialogs when its setting row is clicked, and kind
 * chooses which: 0 first-page behavior, 1 last-page behavior, 2 progress bar position, and any
 * other value the fullscreen exit button position. Each branch reuses the layout and dialog
 * builder that SettingsReaderFragment hands in. It pre-checks the radio button that matches the
 * stored integer and then shows a new dialog. Saving is done by the DialogSaveListener set as the
 * builder's positive button, so this class only writes a setting when opening fails. Those saver
 * kinds differ from the kinds here: 4, 5, 0 and 3 for the same four dialogs.
 */
package dev.renronex.redm.activities.settings.fragments;

import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import dev.renronex.redm.R;
import dev.renronex.redm.preferences.ApplicationSettingsManager;
import dev.renronex.redm.views.OnSettingClickedListener;

//region Behaviors
final class BehaviorDialogOpener implements OnSettingClickedListener {
    /**
     * Layout holding the radio buttons, inflated once with no parent and shared by every opening
     * of this dialog.
     */
    private final View view;
    /**
     * Each show() call on this builder creates a new dialog that uses the same layout.
     */
    private final MaterialAlertDialogBuilder builder;
    /**
     * Every value above 2 falls into the exit-button branch.
     */
    private final int kind;

    BehaviorDialogOpener(View view, MaterialAlertDialogBuilder dialog, int kind) {
        this.kind = kind;
        this.view = view;
        this.builder = dialog;
    }

    @Override
    public final void onClick() {
        switch (kind) {
            case 0: {
                View settings_first_page_behavior_layout = view;
                MaterialAlertDialogBuilder first_page_behavior_popup = builder;

                try {
                    // A view can have only one parent, and the dialog from an earlier click may
                    // still hold this layout. It is detached first, because adding a view that
                    // already has a parent throws.
                    if (settings_first_page_behavior_layout.getParent() != null) {
                        ((ViewGroup) settings_first_page_behavior_layout.getParent()).removeView(settings_first_page_behavior_layout);
                    }

                    first_page_behavior_popup.setView(settings_first_page_behavior_layout);

                    // Stored codes 0, 1 and 2 mean none, close and jump, the same codes
                    // DialogSaveListener writes, and the default 2 checks jump. Since the layout
                    // is reused, checking on every opening replaces a choice left from an earlier
                    // cancelled dialog. A value outside 0 to 2 checks nothing and leaves the
                    // previous state.
                    switch (ApplicationSettingsManager.settings.getInt("first_page_behavior", 2)) {
                        case 0 ->
                                ((RadioButton) settings_first_page_behavior_layout.findViewById(R.id.first_page_behavior_none)).setChecked(true);
                        case 1 ->
                                ((RadioButton) settings_first_page_behavior_layout.findViewById(R.id.first_page_behavior_close)).setChecked(true);
                        case 2 ->
                                ((RadioButton) settings_first_page_behavior_layout.findViewById(R.id.first_page_behavior_jump)).setChecked(true);
                    }

                    // show() builds a new dialog on every click, which is why the detach above
                    // matters from the second click on.
                    first_page_behavior_popup.show();
                } catch (Exception e) {
                    // A failure while preparing or showing is logged, and the stored value is
                    // overwritten with its default of 2. The dialog is not retried on this click.
                    Log.wtf("Reader settings", e);
                    ApplicationSettingsManager.settings.edit().putInt("first_page_behavior", 2).commit();
                }

                return;
            }

            case 1: {
                View settings_last_page_behavior_layout = view;
                MaterialAlertDialogBuilder last_page_behavior_popup = builder;

                try {
                    if (settings_last_page_behavior_layout.getParent() != null) {
                        ((ViewGroup) settings_last_page_behavior_layout.getParent()).removeView(settings_last_page_behavior_layout);
                    }

                    last_page_behavior_popup.setView(settings_last_page_behavior_layout);

                    // Same mapping as the first-page branch: 0 none, 1 close, 2 jump, default 2.
                    switch (ApplicationSettingsManager.settings.getInt("last_page_behavior", 2)) {
                        case 0 ->
                                ((RadioButton) settings_last_page_behavior_layout.findViewById(R.id.last_page_behavior_none)).setChecked(true);
                        case 1 ->
                                ((RadioButton) settings_last_page_behavior_layout.findViewById(R.id.last_page_behavior_close)).setChecked(true);
                        case 2 ->
                                ((RadioButton) settings_last_page_behavior_layout.findViewById(R.id.last_page_behavior_jump)).setChecked(true);
                    }

                    last_page_behavior_popup.show();
                } catch (Exception e) {
                    Log.wtf("Reader settings", e);
                    ApplicationSettingsManager.settings.edit().putInt("last_page_behavior", 2).commit();
                }

                return;
            }

            case 2: {
                View settings_show_progressbar_layout = view;
                MaterialAlertDialogBuilder show_progressbar_popup = builder;

                try {
                    if (settings_show_progressbar_layout.getParent() != null) {
                        ((ViewGroup) settings_show_progressbar_layout.getParent()).removeView(settings_show_progressbar_layout);
                    }

                    show_progressbar_popup.setView(settings_show_progressbar_layout);

                    // Codes 0, 1 and 2 mean none, top and bottom, and the default 0 checks none.
                    // On failure the value written back is 0, not 2.
                    switch (ApplicationSettingsManager.settings.getInt("show_pb_in_fullscreen", 0)) {
                        case 0 ->
                                ((RadioButton) settings_show_progressbar_layout.findViewById(R.id.show_pb_none)).setChecked(true);
                        case 1 ->
                                ((RadioButton) settings_show_progressbar_layout.findViewById(R.id.show_pb_in_top)).setChecked(true);
                        case 2 ->
                                ((RadioButton) settings_show_progressbar_layout.findViewById(R.id.show_pb_in_bottom)).setChecked(true);
                    }

                    show_progressbar_popup.show();
                } catch (Exception e) {
                    Log.wtf("Reader settings", e);
                    ApplicationSettingsManager.settings.edit().putInt("show_pb_in_fullscreen", 0).commit();
                }

                return;
            }

            default: {
                View settings_show_fullscreen_exit_button_layout = view;
                MaterialAlertDialogBuilder show_fullscreen_exit_button_popup = builder;

                try {
                    if (settings_show_fullscreen_exit_button_layout.getParent() != null) {
                        ((ViewGroup) settings_show_fullscreen_exit_button_layout.getParent()).removeView(settings_show_fullscreen_exit_button_layout);
                    }

                    show_fullscreen_exit_button_popup.setView(settings_show_fullscreen_exit_button_layout);

                    // Five codes here: 0 none, then 1 to 4 for lt, rt, lb and rb. This is the same
                    // order in which DialogSaveListener's kind 3 assigns them.
                    switch (ApplicationSettingsManager.settings.getInt("show_fullscreen_exit_button", 0)) {
                        case 0 ->
                                ((RadioButton) settings_show_fullscreen_exit_button_layout.findViewById(R.id.show_eb_none)).setChecked(true);

                        case 1 -> ((RadioButton) settings_show_fullscreen_exit_button_layout.findViewById(R.id.show_eb_in_lt)).setChecked(true);

                        case 2 -> ((RadioButton) settings_show_fullscreen_exit_button_layout.findViewById(R.id.show_eb_in_rt)).setChecked(true);

                        case 3 -> ((RadioButton) settings_show_fullscreen_exit_button_layout.findViewById(R.id.show_eb_in_lb)).setChecked(true);

                        case 4 -> ((RadioButton) settings_show_fullscreen_exit_button_layout.findViewById(R.id.show_eb_in_rb)).setChecked(true);
                    }

                    show_fullscreen_exit_button_popup.show();
                } catch (Exception e) {
                    Log.wtf("Reader settings", e);
                    ApplicationSettingsManager.settings.edit().putInt("show_fullscreen_exit_button", 0).commit();
                }
            }
        }
    }
}
//endregion
