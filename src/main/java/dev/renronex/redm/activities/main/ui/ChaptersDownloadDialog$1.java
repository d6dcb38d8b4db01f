package dev.renronex.redm.activities.main.ui;

import androidx.profileinstaller.DeviceProfileWriter;

/**
 * Failure callback for the dialog: sets load status 4 and clears the flag on the dialog.
 */
public final class ChaptersDownloadDialog$1 {
    public final DeviceProfileWriter dialog;

    public ChaptersDownloadDialog$1(DeviceProfileWriter deviceProfileWriter) {
        this.dialog = deviceProfileWriter;
    }

    public void onFailed() {
        DeviceProfileWriter deviceProfileWriter = this.dialog;
        deviceProfileWriter.setLoadStatus(4);
        deviceProfileWriter.mDeviceSupportsAotProfile = false;
    }
}
