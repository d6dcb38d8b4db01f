/*
 * Finishes a cache or data clear after the delete of internal folder 1 has reported back. On
 * success it makes the internal folder exist again. When external storage is present, it then
 * deletes the matching external folder with a nested listener, and a failure there goes to this
 * listener's onFail. Only after both steps does it show the success snackbar, refresh the storage
 * figures and dismiss the fragment's dialog. Every outcome, success or failure, ends by dismissing
 * the dialog that StorageClickListener put into its progress state.
 */
package dev.renronex.redm.activities.settings.fragments;

import android.util.Log;
import dev.renronex.redm.helpers.UiHelper;

import com.google.android.material.snackbar.BaseTransientBottomBar;

import dev.renronex.redm.R;
import dev.renronex.redm.manager.ImprovedFolderManager;
import dev.renronex.redm.manager.listeners.OperationResultListener;
import dev.renronex.redm.manager.models.ImprovedTitleInfo;

import dev.renronex.redm.helpers.Helpers;


public final class ClearResultListener implements OperationResultListener {

    /**
     * These values belong to this class only. StorageClickListener numbers its own TYPE_CACHE and
     * TYPE_DATA differently (2 and 1), so pass ClearResultListener's constants here.
     */
    public static final int TYPE_CACHE = 0, TYPE_DATA = 1;
    private final int listenerType;
    private final SettingsStorageFragment storageFragment;

    public ClearResultListener(SettingsStorageFragment fragment, int listenerType) {
        this.listenerType = listenerType;
        storageFragment = fragment;
    }

    @Override
    public void onSuccess() {
        switch (listenerType) {
            case TYPE_CACHE -> {
                // Recreates the internal cache folder right after its delete succeeded, so the
                // path exists again.
                ImprovedFolderManager.getApplicationCacheFolder(1).mkdirs();
                if (ImprovedFolderManager.anyExternalAvailable) {
                    // The external cache folder is deleted second. The snackbar, recalculation and
                    // dismiss wait in this nested listener, so they run only once both deletes
                    // have succeeded.
                    Helpers.delete(ImprovedFolderManager.getApplicationCacheFolder(2), new OperationResultListener() {
                        @Override
                        public void onSuccess() {
                            UiHelper.makeWithIcon(storageFragment.requireContext(), storageFragment.requireView(), R.string.msg_clear_success, BaseTransientBottomBar.LENGTH_SHORT, R.drawable.success_icon_filled)
                            .show();
                            //recalculate used space of both storage types
                            ImprovedFolderManager.getStorage(1, 0).recalculateSpaces();
                            // The flag is read again here, so storage 2 is refreshed only if
                            // external storage is still reported available.
                            if (ImprovedFolderManager.anyExternalAvailable) {
                                ImprovedFolderManager.getStorage(2, 0).recalculateSpaces();
                            }
                            storageFragment.cacheClearDialog.dismiss();
                        }

                        @Override
                        public void onFail(Exception e) {
                            // An external delete failure is reported exactly like an internal one,
                            // through the outer onFail for the same listener type.
                            ClearResultListener.this.onFail(e);
                        }
                    });
                } else {
                    // With no external storage only the internal folder was involved, so the
                    // result is reported at once.
                    UiHelper.makeWithIcon(storageFragment.requireContext(), storageFragment.requireView(), R.string.msg_clear_success, BaseTransientBottomBar.LENGTH_SHORT, R.drawable.success_icon_filled)
                    .show();
                    //recalculate used space of both storage types
                    ImprovedFolderManager.getStorage(1, 0).recalculateSpaces();
                    if (ImprovedFolderManager.anyExternalAvailable) {
                        ImprovedFolderManager.getStorage(2, 0).recalculateSpaces();
                    }
                    storageFragment.cacheClearDialog.dismiss();
                }
            }
            case TYPE_DATA -> {
                ImprovedFolderManager.getApplicationDataFolder(1).mkdirs();
                if (ImprovedFolderManager.anyExternalAvailable) {
                    Helpers.delete(ImprovedFolderManager.getApplicationDataFolder(2), new OperationResultListener() {
                        @Override
                        public void onSuccess() {
                            UiHelper.makeWithIcon(storageFragment.requireContext(), storageFragment.requireView(), R.string.msg_clear_success, BaseTransientBottomBar.LENGTH_SHORT, R.drawable.success_icon_filled)
                            .show();
                            // The list for storage 1 is rebuilt first. Then the shared titles
                            // entry at index 0 gets the localized uncategorized name, and only
                            // after that is storage 2 rebuilt. The cast and get(0) require titles
                            // to be non-empty and to hold an ImprovedTitleInfo at index 0, or they
                            // throw.
                            ImprovedFolderManager.regenerateList(1);
                            ((ImprovedTitleInfo) ImprovedFolderManager.titles.get(0)).name = storageFragment.getResources().getString(R.string.uncategorized); //rename to default
                            ImprovedFolderManager.regenerateList(2);
                            //recalculate used space of both storage types
                            ImprovedFolderManager.getStorage(1, 0).recalculateSpaces();
                            if (ImprovedFolderManager.anyExternalAvailable) {
                                ImprovedFolderManager.getStorage(2, 0).recalculateSpaces();
                            }
                            storageFragment.dataClearDialog.dismiss();
                        }

                        @Override
                        public void onFail(Exception e) {
                            ClearResultListener.this.onFail(e);
                        }
                    });
                } else {
                    // Same steps as the nested success above, without an external delete.
                    UiHelper.makeWithIcon(storageFragment.requireContext(), storageFragment.requireView(), R.string.msg_clear_success, BaseTransientBottomBar.LENGTH_SHORT, R.drawable.success_icon_filled)
                    .show();
                    ImprovedFolderManager.regenerateList(1);
                    ((ImprovedTitleInfo) ImprovedFolderManager.titles.get(0)).name = storageFragment.getResources().getString(R.string.uncategorized); //rename to default
                    ImprovedFolderManager.regenerateList(2);
                    //recalculate used space of both storage types
                    ImprovedFolderManager.getStorage(1, 0).recalculateSpaces();
                    if (ImprovedFolderManager.anyExternalAvailable) {
                        ImprovedFolderManager.getStorage(2, 0).recalculateSpaces();
                    }
                    storageFragment.dataClearDialog.dismiss();
                }
            }
        }
    }

    @Override
    public void onFail(Exception e) {
        switch (listenerType) {
            case TYPE_CACHE -> {
                UiHelper.makeWithIcon(storageFragment.requireContext(), storageFragment.requireView(), R.string.msg_clear_failed, BaseTransientBottomBar.LENGTH_SHORT, R.drawable.error_icon_filled).show();
                // Log.wtf reports the exception at the highest severity. The data branch below
                // shows the same snackbar but does not log.
                Log.wtf("Cache clear", e);
                //recalculate used space of both storage types
                ImprovedFolderManager.getStorage(1, 0).recalculateSpaces();
                if (ImprovedFolderManager.anyExternalAvailable) {
                    ImprovedFolderManager.getStorage(2, 0).recalculateSpaces();
                }
                storageFragment.cacheClearDialog.dismiss();
            }
            case TYPE_DATA -> {
                UiHelper.makeWithIcon(storageFragment.requireContext(), storageFragment.requireView(), R.string.msg_clear_failed, BaseTransientBottomBar.LENGTH_SHORT, R.drawable.error_icon_filled).show();
                //recalculate used space of both storage types
                ImprovedFolderManager.getStorage(1, 0).recalculateSpaces();
                if (ImprovedFolderManager.anyExternalAvailable) {
                    ImprovedFolderManager.getStorage(2, 0).recalculateSpaces();
                }
                storageFragment.dataClearDialog.dismiss();
            }
        }
    }

}
