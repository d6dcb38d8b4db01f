/*
 * Failure handler that switches the dialog to status 4, which shows the reload panel, and leaves
 * the loading state.
 */
package dev.renronex.redm.activities.main.ui;


public final class ChaptersDownloadDialogFailure {
    public final ChaptersDownloadDialog dialog;

    public ChaptersDownloadDialogFailure(ChaptersDownloadDialog dialog) {
        this.dialog = dialog;
    }

    public void onFailed() {
        dialog.setLoadStatus(4);
        dialog.isLoading = false;
    }
}
