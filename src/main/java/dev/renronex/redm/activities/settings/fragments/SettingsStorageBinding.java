package dev.renronex.redm.activities.settings.fragments;

import androidx.core.widget.NestedScrollView;

import com.google.android.material.divider.MaterialDivider;
import com.google.android.material.textview.MaterialTextView;

import dev.renronex.redm.views.SettingsElement;
import dev.renronex.redm.views.storagebars.StorageBar;

/**
 * Views of fragment_settings_storage under the names the page's listeners read: context is the
 * root, fetcher clear_all, fetcherView clear_cache, fetcherFullscreenDialog save_to_sd_button,
 * titlesAdapter the about text and supportedWebsites the divider.
 */
public final class SettingsStorageBinding {
    public final NestedScrollView context;
    public final SettingsElement fetcher, fetcherView, fetcherFullscreenDialog;
    public final MaterialTextView titlesAdapter;
    public final MaterialDivider supportedWebsites;

    public SettingsStorageBinding(NestedScrollView context, SettingsElement fetcher, SettingsElement fetcherView, SettingsElement fetcherFullscreenDialog, MaterialTextView titlesAdapter, MaterialDivider supportedWebsites, StorageBar bar) {
        this.context = context;
        this.fetcher = fetcher;
        this.fetcherView = fetcherView;
        this.fetcherFullscreenDialog = fetcherFullscreenDialog;
        this.titlesAdapter = titlesAdapter;
        this.supportedWebsites = supportedWebsites;
    }
}
