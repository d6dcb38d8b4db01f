package dev.renronex.redm.activities.main.ui;

import android.content.DialogInterface;

import androidx.profileinstaller.DeviceProfileWriter;

import dev.renronex.redm.compats.FilePickerCompat$3$$ExternalSyntheticLambda0;
import dev.renronex.redm.helpers.AsyncExecutor;
import dev.renronex.redm.internet.ChaptersDownloader;
import dev.renronex.redm.manager.ImprovedFolderManager;

/**
 * Dismiss listener for the chapters download dialog, holding the dialog object it acts on.
 */
public final class ChaptersDownloadDialog$$ExternalSyntheticLambda0
        implements DialogInterface.OnDismissListener {
    public final DeviceProfileWriter dialog;

    public ChaptersDownloadDialog$$ExternalSyntheticLambda0(DeviceProfileWriter deviceProfileWriter) {
        this.dialog = deviceProfileWriter;
    }

    @Override // android.content.DialogInterface.OnDismissListener
    public final void onDismiss(DialogInterface dialogInterface) {
        DeviceProfileWriter deviceProfileWriter = this.dialog;
        // While any download is still counted, dismissing leaves everything running.
        if (((ChaptersDownloader) deviceProfileWriter.mCurProfile).downloads > 0) {
            return;
        }
        boolean initialized = ImprovedFolderManager.initialized;
        // With no downloads pending, queues background work of kind 4 through the async executor.
        AsyncExecutor.execute(new FilePickerCompat$3$$ExternalSyntheticLambda0(4));
    }
}
