/*
 * Holds the developer settings scroll root and its two SettingsElement rows as final fields,
 * assigned once from the views the caller passes.
 */
package dev.renronex.redm.databinding;

import androidx.core.widget.NestedScrollView;

import dev.renronex.redm.views.SettingsElement;

/**
 * Views of fragment_settings_developer: the scroll root and the two bug-store rows.
 */
public final class FragmentSettingsDeveloperBinding {
    public final NestedScrollView rootView;
    public final SettingsElement dropBugDatabase, openBucketWithBugs;

    /**
     * Both rows share a type, so swapping these arguments compiles and binds each row to the
     * other's field.
     */
    public FragmentSettingsDeveloperBinding(NestedScrollView rootView, SettingsElement dropBugDatabase, SettingsElement openBucketWithBugs) {
        this.rootView = rootView;
        this.dropBugDatabase = dropBugDatabase;
        this.openBucketWithBugs = openBucketWithBugs;
    }
}
