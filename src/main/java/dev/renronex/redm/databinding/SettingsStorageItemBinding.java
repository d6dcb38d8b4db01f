package dev.renronex.redm.databinding;

import android.view.View;

import dev.renronex.redm.R;

/**
 * settings_storage_item: icon, app usage text, the three type rows and the three stacked bars
 * (used, used by the app, app cache).
 */
public final class SettingsStorageItemBinding {
  public final View chapterStorageIv, chapterIcon, chapterName, chapterProgress, chapterTitleName;
  public final View chapterProgressPerc, rootView, chapterCard;

  public SettingsStorageItemBinding(View view) {
    chapterStorageIv = view.findViewById(R.id.storage_icon);
    chapterIcon = view.findViewById(R.id.storage_app_usage);
    chapterName = view.findViewById(R.id.storage_type_used);
    chapterProgress = view.findViewById(R.id.storage_type_data);
    chapterTitleName = view.findViewById(R.id.storage_type_cache);
    chapterProgressPerc = view.findViewById(R.id.storage_bar_used);
    rootView = view.findViewById(R.id.storage_bar_app);
    chapterCard = view.findViewById(R.id.storage_bar_cache);
  }
}
