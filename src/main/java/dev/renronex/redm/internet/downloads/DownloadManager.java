/*
 * Queues a batch of files for background download, writing a ".downloadable" marker that holds
 * each file's source URL next to its target path, then fetching the files in order and deleting
 * each marker once its file is saved. addDownloadRequest drops a file when writing its marker
 * throws, calls onStart on the caller's thread and submits run to the pool. run reports failure,
 * progress and finish to the listener on the main thread through DownloadReportTask. httpClient
 * must be set before any request runs, because run uses it without a check.
 */
package dev.renronex.redm.internet.downloads;

import android.os.Bundle;

import dev.renronex.redm.helpers.AsyncExecutor;
import dev.renronex.redm.internet.GeneralInternetHelper;
import dev.renronex.redm.internet.requests.DebugRequestInterceptor;
import dev.renronex.redm.manager.ImprovedFolderManager;
import dev.renronex.redm.preferences.ApplicationSettingsManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Response;

/**
 * Class to manage background downloads
 */
public abstract class DownloadManager {
    static {
        // Makes sure the debug interceptor class is initialized first
        Object logger = DebugRequestInterceptor.LOGGER;
    }

    /**
     * Pool size is a quarter of the cores, at least one: 8 cores give 2 threads and 2 cores give
     * 1, so separate requests can overlap while one request's files are fetched one at a time.
     */
    public static final ExecutorService executor = Executors.newFixedThreadPool(Math.max(Runtime.getRuntime().availableProcessors() / 4, 1));

    public static OkHttpClient httpClient;

    /**
     * Sent as User-Agent for every file before the request's own headers, so a request header
     * named User-Agent replaces it.
     */
    public static String defaultUserAgent = ApplicationSettingsManager.UA_RM;
    public static boolean setDefaultUserAgent = false;

    public static void addDownloadRequest(Request request) {
        ArrayList<DownloadableFile> files = request.files;
        // An empty request does nothing at all: no markers, no onStart and no queued task.
        if (!files.isEmpty()) {
            ArrayList<File> createdMarkers = request.markers;
            for (int i = 0; i < files.size(); i++) {
                try {
                    // The marker path is the canonical target path plus ".downloadable"; run
                    // deletes this same path after a successful save, so a leftover marker means
                    // the file was never finished.
                    String path = files.get(i).savedPath.getCanonicalPath() + ".downloadable";
                    File markerFile = new File(path);
                    // A marker that already exists is left untouched, and its file stays in the
                    // request.
                    if (!markerFile.exists()) {
                        if (markerFile.createNewFile()) {
                            FileWriter fileWriter = new FileWriter(markerFile);
                            fileWriter.append(files.get(i).saveableURL.toString());
                            fileWriter.close();
                            createdMarkers.add(new File(path));
                        } else throw new IOException("File cannot be created");
                    }
                } catch (Exception e) {
                    // Removing in place shifts the next file down, so i-- makes it be visited.
                    // With files a, b, c where b fails, c moves to index 1 and is checked next.
                    files.remove(i);
                    i--;
                }
            }
            // Only the list is emptied; the marker files stay on disk.
            createdMarkers.clear();
            ProgressListener listener = request.listener;
            // onStart runs synchronously on the calling thread, before the download is even
            // queued.
            if (listener != null) listener.onStart();
            executor.submit(() -> run(request));
        }
    }

    /**
     * Downloads each file with the request's headers, reporting progress, failure and finish on
     * the main thread.
     */
    static void run(Request request) {
        // The first failing file ends the whole request: later files are not tried, their markers
        // remain and onFinish is not called.
        for (int i = 0; i < request.files.size(); i++) {
            DownloadableFile file = request.files.get(i);
            okhttp3.Request.Builder builder = new okhttp3.Request.Builder().url(file.saveableURL).header("User-Agent", defaultUserAgent);
            for (Request.DownloadHeader header : request.headers) builder.header(header.name, header.value);
            GeneralInternetHelper.route(builder, HttpUrl.get(file.saveableURL.toString()));
            // try-with-resources closes the response on every path, including the early returns.
            try (Response response = httpClient.newCall(builder.build()).execute()) {
                if (!response.isSuccessful()) {
                    // A non-2xx answer passes its HTTP status to onFail, for example 404.
                    if (request.listener != null) AsyncExecutor.executeOnMainThread(new DownloadReportTask(request, response.code(), 0));
                    return;
                }
                try (FileOutputStream out = new FileOutputStream(file.savedPath)) {
                    // The whole body is read into memory before it is written.
                    out.write(response.body().bytes());
                }
                new File(file.savedPath.getCanonicalPath() + ".downloadable").delete();
                if (request.cover) {
                    // A saved cover becomes the title's custom preview, read by the title's next update
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("isPreviewCustom", true);
                    ImprovedFolderManager.updateJSON(1, file.savedPath.getParentFile(), bundle, null);
                }
            } catch (Exception e) {
                // Any exception here, whether from the network, the file write or updateJSON,
                // reaches onFail as -1.
                if (request.listener != null) AsyncExecutor.executeOnMainThread(new DownloadReportTask(request, -1, 0));
                return;
            }
            // The value is the count of finished files; DownloadReportTask turns it into a
            // percentage.
            if (request.listener != null) AsyncExecutor.executeOnMainThread(new DownloadReportTask(request, i + 1, 1));
        }
        // Reached only when every file has succeeded.
        if (request.listener != null) AsyncExecutor.executeOnMainThread(request.listener::onFinish);
    }

    public static final class DownloadableFile {
        public final URL saveableURL;
        public final File savedPath;

        public DownloadableFile(URL saveableURL, File savedPath) {
            this.saveableURL = saveableURL;
            this.savedPath = savedPath;
        }
    }

    /**
     * onStart is called on the thread that submits the request; the other callbacks arrive on the
     * main thread.
     */
    public interface ProgressListener {
        void onStart();

        void onProgress(int progress);

        void onFinish();

        void onFail(int responseCode);
    }

    /**
     * One download job: its files, listener and headers.
     */
    public static final class Request {
        /**
         * With no listener the download runs with no callbacks.
         */
        public ProgressListener listener = null;
        public final ArrayList<File> markers = new ArrayList<>();
        public boolean cover = false;
        public final ArrayList<DownloadableFile> files = new ArrayList<>();
        public final ArrayList<DownloadHeader> headers = new ArrayList<>();

        /**
         * count is ignored, so every list starts empty.
         */
        public Request(int count) {
        }

        /**
         * A header sent with every file of the request.
         */
        public static final class DownloadHeader {
            public final String name;
            public final String value;

            public DownloadHeader(String name, String value) {
                this.name = name;
                this.value = value;
            }
        }
    }
}
