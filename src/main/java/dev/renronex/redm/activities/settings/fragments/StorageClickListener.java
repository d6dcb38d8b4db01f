/*
 * Handles clicks that start a storage clear or show a joke message. For the cache and data types
 * it turns the fragment's open dialog into a progress state, then deletes internal folder 1. It
 * hands the result to a ClearResultListener of the matching type, which dismisses the dialog. The
 * third type shows a snackbar with a random string from a resource array.
 */
package dev.renronex.redm.activities.settings.fragments;

import android.content.Context;
import dev.renronex.redm.helpers.UiHelper;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.google.android.material.snackbar.BaseTransientBottomBar;

import dev.renronex.redm.R;
import dev.renronex.redm.manager.ImprovedFolderManager;

import java.util.Objects;

import dev.renronex.redm.helpers.Helpers;
import kotlin.random.Random;


public final class StorageClickListener implements View.OnClickListener {

    /**
     * Numbered independently of ClearResultListener's constants with the same names.
     */
    public static final int TYPE_EASTER_EGG = 0, TYPE_DATA = 1, TYPE_CACHE = 2;
    private final int listenerType;
    private final SettingsStorageFragment storageFragment;

    public StorageClickListener(SettingsStorageFragment fragment, int listenerType) {
        this.listenerType = listenerType;
        storageFragment = fragment;
    }

    @Override
    public void onClick(View v) {
        switch (listenerType) {
            case TYPE_CACHE -> {
                Helpers.setText((TextView)storageFragment.cacheClearView.findViewById(R.id.clear_cache_tv), R.string.desc_clear_dialog_progress);
                storageFragment.cacheClearView.findViewById(R.id.clear_cache_checkbox).setVisibility(View.GONE);
                storageFragment.cacheClearView.findViewById(R.id.clear_cache_progress).setVisibility(View.VISIBLE);
                // Both buttons are hidden while the delete runs, so the non-cancelable dialog
                // cannot be confirmed twice or closed midway.
                storageFragment.cacheClearDialog.getButton(DialogInterface.BUTTON_POSITIVE).setVisibility(View.GONE);
                storageFragment.cacheClearDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setVisibility(View.GONE);
                // Only the internal folder is deleted here; ClearResultListener then handles the
                // external one.
                Helpers.delete(ImprovedFolderManager.getApplicationCacheFolder(1), new ClearResultListener(storageFragment, ClearResultListener.TYPE_CACHE));
            }
            case TYPE_DATA -> {
                Helpers.setText((TextView)storageFragment.dataClearView.findViewById(R.id.clear_data_tv), R.string.desc_clear_dialog_progress);
                storageFragment.dataClearView.findViewById(R.id.clear_data_checkbox).setVisibility(View.GONE);
                storageFragment.dataClearView.findViewById(R.id.clear_data_progress).setVisibility(View.VISIBLE);
                storageFragment.dataClearDialog.getButton(DialogInterface.BUTTON_POSITIVE).setVisibility(View.GONE);
                storageFragment.dataClearDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setVisibility(View.GONE);
                Helpers.delete(ImprovedFolderManager.getApplicationDataFolder(1), new ClearResultListener(storageFragment, ClearResultListener.TYPE_DATA));
            }
            case TYPE_EASTER_EGG -> {
                Context context = storageFragment.requireContext();
                View root = storageFragment.requireView();
                // nextInt's upper bound is exclusive, so an array of 5 gives indices 0 to 4. An
                // empty array makes nextInt throw IllegalArgumentException.
                String random = storageFragment.getResources().getStringArray(R.array.arr_storage_ee)[Random.Default.nextInt(0, storageFragment.getResources().getStringArray(R.array.arr_storage_ee).length)];
                // requireNonNull throws at once if the drawable cannot be loaded, rather than
                // passing null on.
                UiHelper.makeWithIcon(context, root, random, BaseTransientBottomBar.LENGTH_SHORT, Objects.requireNonNull(ContextCompat.getDrawable(context, R.drawable.angry_face_icon_filled))).show();
            }
        }
    }
}
