package dev.renronex.redm.internet.downloads;

/**
 * Callbacks for one download request; onFail receives a response code.
 */
public interface DownloadManager$ProgressListener {
    void onStart();

    void onProgress(int progress);

    void onFinish();

    void onFail(int responseCode);
}
