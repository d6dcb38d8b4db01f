/*
 * Click handler for settings navigation, where one class serves two buttons through the id given
 * at construction.
 */
package dev.renronex.redm.activities.settings;

import android.view.View;

public final class SettingsActivityNavigationListener implements View.OnClickListener {
    public final int classId;
    public final SettingsActivity activity;

    public SettingsActivityNavigationListener(SettingsActivity settingsActivity, int i) {
        this.classId = i;
        this.activity = settingsActivity;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        SettingsActivity settingsActivity = this.activity;
        // Id 0 goes through the back-press dispatcher so registered back callbacks get their turn;
        // any other id finishes the activity directly.
        switch (this.classId) {
            case 0:
                settingsActivity.getOnBackPressedDispatcher().onBackPressed();
                break;
            default:
                settingsActivity.finish();
                break;
        }
    }
}
