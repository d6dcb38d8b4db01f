/*
 * Finds the storage row's views by id under a given view and keeps no root reference. The three
 * type rows are StorageBarTypeView and the three bars are LinearProgressIndicator, so the caller
 * sets the legend and the bar levels separately.
 */
package dev.renronex.redm.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.material.progressindicator.LinearProgressIndicator;

import dev.renronex.redm.R;
import dev.renronex.redm.views.storagebars.StorageBarTypeView;

/**
 * settings_storage_item: icon, app usage text, the three type rows and the three stacked bars
 * (used, used by the app, app cache).
 */
public final class SettingsStorageItemBinding {
  public final ImageView storageIcon;
  public final TextView storageAppUsage;
  public final StorageBarTypeView storageTypeUsed, storageTypeData, storageTypeCache;
  public final LinearProgressIndicator storageBarUsed, storageBarApp, storageBarCache;

  /**
   * Every lookup searches the whole subtree of view; an id that is absent leaves its field null.
   */
  public SettingsStorageItemBinding(View view) {
    storageIcon = view.findViewById(R.id.storage_icon);
    storageAppUsage = view.findViewById(R.id.storage_app_usage);
    storageTypeUsed = view.findViewById(R.id.storage_type_used);
    storageTypeData = view.findViewById(R.id.storage_type_data);
    storageTypeCache = view.findViewById(R.id.storage_type_cache);
    storageBarUsed = view.findViewById(R.id.storage_bar_used);
    storageBarApp = view.findViewById(R.id.storage_bar_app);
    storageBarCache = view.findViewById(R.id.storage_bar_cache);
  }
}
