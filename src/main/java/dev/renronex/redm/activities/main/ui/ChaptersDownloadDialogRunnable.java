/*
 * Runnable whose classId picks its job. Selector 0 prepares the selected title's internet part if
 * needed. It then fetches languages when the downloader supports them and holds none yet, or
 * fetches chapters otherwise. Any other selector sets the dialog to the failed status.
 */
package dev.renronex.redm.activities.main.ui;


import dev.renronex.redm.helpers.AsyncExecutor;
import dev.renronex.redm.manager.ImprovedFolderManager;
import dev.renronex.redm.manager.models.ImprovedTitleInfo;

public final class ChaptersDownloadDialogRunnable implements Runnable {
    public final int classId;
    public final ChaptersDownloadDialog dialog;

    public ChaptersDownloadDialogRunnable(ChaptersDownloadDialog downloadDialog, int i) {
        this.classId = i;
        this.dialog = downloadDialog;
    }

    @Override // java.lang.Runnable
    public final void run() {
        int i = this.classId;
        ChaptersDownloadDialog downloadDialog = this.dialog;
        switch (i) {
            case 0:
                try {
                    ImprovedTitleInfo improvedTitleInfo = ImprovedFolderManager.selectedTitleObject;
                    if (!improvedTitleInfo.isInternetPartPrepared) {
                        improvedTitleInfo.prepareInternetPart();
                    }
                    // Once languages are stored, later loads skip straight to chapters.
                    if (downloadDialog.chaptersDownloader.isLanguagesSupported() && downloadDialog.chaptersDownloader.languages.isEmpty()) {
                        downloadDialog.fetchLanguages();
                        return;
                    } else {
                        downloadDialog.fetchChapters();
                        return;
                    }
                } catch (Exception e) {
                    // Any exception while preparing or starting the request reruns this class with
                    // selector 1 on the main thread; that reaches the default case and shows the
                    // failed status.
                    AsyncExecutor.executeOnMainThread(new ChaptersDownloadDialogRunnable(downloadDialog, 1));
                    return;
                }
            default:
                downloadDialog.setLoadStatus(4);
                return;
        }
    }
}
