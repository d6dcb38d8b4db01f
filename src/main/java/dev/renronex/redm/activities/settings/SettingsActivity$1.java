package dev.renronex.redm.activities.settings;

import com.google.android.material.tabs.TabLayout$OnTabSelectedListener;

/**
 * Tab selection listener kept by the activity; this class defines no callbacks of its own.
 */
public final class SettingsActivity$1 implements TabLayout$OnTabSelectedListener {
    public final SettingsActivity activity;

    public SettingsActivity$1(SettingsActivity settingsActivity) {
        this.activity = settingsActivity;
    }
}
