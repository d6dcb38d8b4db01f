/*
 * Dismiss listener for ChaptersDownloadDialog that checks the downloader's downloads counter when
 * the dialog closes. While that count is above zero it returns at once and does nothing. Otherwise
 * it runs a FilePickerCompatPreviewTask with selector 4 through AsyncExecutor.
 */
package dev.renronex.redm.activities.main.ui;

import android.content.DialogInterface;


import dev.renronex.redm.compats.FilePickerCompatPreviewTask;
import dev.renronex.redm.helpers.AsyncExecutor;
import dev.renronex.redm.manager.ImprovedFolderManager;

public final class ChaptersDownloadDialogDismissListener
        implements DialogInterface.OnDismissListener {
    public final ChaptersDownloadDialog dialog;

    public ChaptersDownloadDialogDismissListener(ChaptersDownloadDialog downloadDialog) {
        this.dialog = downloadDialog;
    }

    @Override // android.content.DialogInterface.OnDismissListener
    public final void onDismiss(DialogInterface dialogInterface) {
        ChaptersDownloadDialog downloadDialog = this.dialog;
        if (downloadDialog.chaptersDownloader.downloads > 0) {
            return;
        }
        boolean initialized = ImprovedFolderManager.initialized;
        AsyncExecutor.execute(new FilePickerCompatPreviewTask(4));
    }
}
