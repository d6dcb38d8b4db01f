package dev.renronex.redm.databinding;

import android.view.View;

import dev.renronex.redm.R;

/**
 * settings_storage_subitem: colour dot, type name and usage text.
 */
public final class SettingsStorageSubitemBinding {
  public final View mProviderToLifecycleContainers, mOnInvalidateMenuCallback, mMenuProviders;

  public SettingsStorageSubitemBinding(View view) {
    mProviderToLifecycleContainers = view.findViewById(R.id.storage_type_icon);
    mOnInvalidateMenuCallback = view.findViewById(R.id.storage_type_name);
    mMenuProviders = view.findViewById(R.id.storage_type_usage);
  }
}
