package dev.renronex.redm.activities.main.ui;


import dev.renronex.redm.helpers.AsyncExecutor;
import dev.renronex.redm.internet.ChaptersDownloader;
import dev.renronex.redm.manager.ImprovedFolderManager;
import dev.renronex.redm.manager.models.ImprovedTitleInfo;

/**
 * One runnable type for two actions on the dialog, picked by classId: 0 loads data, anything else
 * marks the load as status 4.
 */
public final class ChaptersDownloadDialogRunnable implements Runnable {
    public final int classId;
    public final ChaptersDownloadDialog dialog;

    public ChaptersDownloadDialogRunnable(ChaptersDownloadDialog deviceProfileWriter, int i) {
        this.classId = i;
        this.dialog = deviceProfileWriter;
    }

    @Override // java.lang.Runnable
    public final void run() {
        int i = this.classId;
        ChaptersDownloadDialog deviceProfileWriter = this.dialog;
        switch (i) {
            case 0:
                deviceProfileWriter.getClass();
                try {
                    // Reads the title chosen in the folder manager; if none is selected, the
                    // exception below is thrown and handled.
                    ImprovedTitleInfo improvedTitleInfo = ImprovedFolderManager.selectedTitleObject;
                    // The internet part is prepared once per title, and only when the flag shows
                    // it is not ready yet.
                    if (!improvedTitleInfo.isInternetPartPrepared) {
                        improvedTitleInfo.prepareInternetPart();
                    }
                    // Languages are fetched first when the downloader supports them and has none
                    // yet; otherwise chapters are fetched directly.
                    if (((ChaptersDownloader) deviceProfileWriter.mCurProfile).isLanguagesSupported() && ((ChaptersDownloader) deviceProfileWriter.mCurProfile).languages.isEmpty()) {
                        deviceProfileWriter.fetchLanguages();
                        return;
                    } else {
                        deviceProfileWriter.fetchChapters();
                        return;
                    }
                } catch (Exception e) {
                    // Any failure is sent back to the main thread as action 1, which sets load
                    // status 4, since UI state may only change there.
                    AsyncExecutor.executeOnMainThread(new ChaptersDownloadDialogRunnable(deviceProfileWriter, 1));
                    return;
                }
            default:
                deviceProfileWriter.setLoadStatus(4);
                return;
        }
    }
}
