/*
 * Delivers one download report to the request's listener. classId 0 passes value to onFail as a
 * response code; any other id treats value as the number of finished files and sends it to
 * onProgress as a percentage.
 */
package dev.renronex.redm.internet.downloads;

public final class DownloadReportTask implements Runnable {
    public final int classId;
    public final DownloadManager.Request request;
    public final int value;

    public DownloadReportTask(DownloadManager.Request request, int value, int classId) {
        this.classId = classId;
        this.request = request;
        this.value = value;
    }

    @Override
    public final void run() {
        switch (this.classId) {
            case 0:
                this.request.listener.onFail(this.value);
                return;
            default:
                // Integer division rounds down: 1 of 3 files gives 33, and 3 of 3 gives 100.
                this.request.listener.onProgress((this.value * 100) / this.request.files.size());
                return;
        }
    }
}
