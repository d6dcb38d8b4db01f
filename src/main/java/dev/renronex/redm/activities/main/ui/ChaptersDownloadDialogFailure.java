package dev.renronex.redm.activities.main.ui;


/**
 * Failure callback for the dialog: sets load status 4 and clears the flag on the dialog.
 */
public final class ChaptersDownloadDialogFailure {
    public final ChaptersDownloadDialog dialog;

    public ChaptersDownloadDialogFailure(ChaptersDownloadDialog deviceProfileWriter) {
        this.dialog = deviceProfileWriter;
    }

    public void onFailed() {
        ChaptersDownloadDialog deviceProfileWriter = this.dialog;
        deviceProfileWriter.setLoadStatus(4);
        deviceProfileWriter.mDeviceSupportsAotProfile = false;
    }
}
