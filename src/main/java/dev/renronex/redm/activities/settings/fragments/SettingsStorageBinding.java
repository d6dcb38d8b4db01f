package dev.renronex.redm.activities.settings.fragments;

import androidx.core.widget.NestedScrollView;

import com.google.android.material.divider.MaterialDivider;
import com.google.android.material.textview.MaterialTextView;

import dev.renronex.redm.views.SettingsElement;
import dev.renronex.redm.views.storagebars.StorageBar;

/**
 * Views of fragment_settings_storage: the scroll root, the clear-all, clear-cache and save-to-SD
 * rows, the easter-egg text and the divider above the SD usage bar.
 */
public final class SettingsStorageBinding {
    /**
     * Fields are final and set once in the constructor, so the caller must look the views up
     * before building the binding.
     */
    public final NestedScrollView rootView;
    public final SettingsElement clearAllButton, clearCacheButton, saveToSdButton;
    public final MaterialTextView easterEggText;
    public final MaterialDivider sdDivider;

    public SettingsStorageBinding(NestedScrollView rootView, SettingsElement clearAllButton, SettingsElement clearCacheButton, SettingsElement saveToSdButton, MaterialTextView easterEggText, MaterialDivider sdDivider, StorageBar bar) {
        this.rootView = rootView;
        this.clearAllButton = clearAllButton;
        this.clearCacheButton = clearCacheButton;
        this.saveToSdButton = saveToSdButton;
        this.easterEggText = easterEggText;
        this.sdDivider = sdDivider;
    }
}
