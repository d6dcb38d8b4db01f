package dev.renronex.redm.internet.downloads;

import com.google.android.gms.tasks.zzw;

import java.util.ArrayList;

/**
 * Runnable that reports to the request's listener: classId 0 sends onFail with value, any other id
 * sends onProgress.
 */
public final class DownloadManager$Request$$ExternalSyntheticLambda1 implements Runnable {
    public final int classId;
    public final zzw request;
    public final int value;

    public DownloadManager$Request$$ExternalSyntheticLambda1(zzw request, int value, int classId) {
        this.classId = classId;
        this.request = request;
        this.value = value;
    }

    @Override
    public final void run() {
        switch (this.classId) {
            case 0:
                ((DownloadManager$ProgressListener) this.request.zza).onFail(this.value);
                return;
            default:
                ((DownloadManager$ProgressListener) this.request.zza).onProgress((this.value * 100) / ((ArrayList) this.request.zze).size());
                return;
        }
    }
}
