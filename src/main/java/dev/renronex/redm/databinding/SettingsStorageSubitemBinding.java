/*
 * Finds the subitem's dot, name and usage views by id under the given view, leaving null for any
 * id that is missing.
 */
package dev.renronex.redm.databinding;

import android.view.View;
import android.widget.TextView;

import dev.renronex.redm.R;
import dev.renronex.redm.views.storagebars.StorageBarTypeIconView;

/**
 * settings_storage_subitem: colour dot, type name and usage text.
 */
public final class SettingsStorageSubitemBinding {
  public final StorageBarTypeIconView storageTypeIcon;
  public final TextView storageTypeName, storageTypeUsage;

  public SettingsStorageSubitemBinding(View view) {
    storageTypeIcon = view.findViewById(R.id.storage_type_icon);
    storageTypeName = view.findViewById(R.id.storage_type_name);
    storageTypeUsage = view.findViewById(R.id.storage_type_usage);
  }
}
