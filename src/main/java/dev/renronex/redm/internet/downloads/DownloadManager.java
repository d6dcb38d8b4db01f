package dev.renronex.redm.internet.downloads;

import androidx.fragment.app.Fragment$$ExternalSyntheticLambda0;

import com.google.android.gms.tasks.zzw;

import dev.renronex.redm.internet.requests.DebugRequestInterceptor;
import dev.renronex.redm.preferences.ApplicationSettingsManager;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.OkHttpClient;

import org.jsoup.helper.Validate;

/**
 * Class to manage background downloads
 */
public abstract class DownloadManager {
    static {
        // Makes sure the debug interceptor class is initialized first
        Object logger = DebugRequestInterceptor.LOGGER;
    }

    /**
     * Pool size is a quarter of the reported CPU core count, floored at one; for example 8 cores
     * give 2 threads and 2 cores give 1.
     */
    public static final ExecutorService executor = Executors.newFixedThreadPool((int) Math.max(Validate.getTotalCPUCoresCount() / 4, 1));

    public static OkHttpClient queue;

    public static String defaultUserAgent = ApplicationSettingsManager.UA_RM;
    public static boolean setDefaultUserAgent = false;

    /**
     * Writes a ".downloadable" marker holding the URL next to each target file, then starts the
     * request on the executor. An empty file list does nothing and never calls onStart.
     */
    public static void addDownloadRequest(zzw request) {
        ArrayList<DownloadManager$DownloadableFile> files = (ArrayList<DownloadManager$DownloadableFile>) request.zze;
        if (!files.isEmpty()) {
            ArrayList<File> downloadables = (ArrayList<File>) request.zzb;
            for (int i = 0; i < files.size(); i++) {
                try {
                    // Marker path is the canonical target path plus ".downloadable", so a target
                    // at /a/b.jpg gets /a/b.jpg.downloadable.
                    String path = files.get(i).savedPath.getCanonicalPath() + ".downloadable";
                    File pathFile = new File(path);
                    // An existing marker is left untouched and the file stays in the list.
                    if (!pathFile.exists()) {
                        if (pathFile.createNewFile()) {
                            FileWriter fileWriter = new FileWriter(pathFile);
                            fileWriter.append(files.get(i).saveableURL.toString());
                            fileWriter.close();
                            downloadables.add(new File(path));
                        } else throw new IOException("File cannot be created");
                    }
                } catch (Exception e) {
                    // A file whose marker fails is dropped from the request; i-- keeps the next
                    // element from being skipped after the shift.
                    files.remove(i);
                    i--;
                }
            }
            // Cleared before submission, so the markers collected above never reach the runnable
            // through this list.
            downloadables.clear();
            DownloadManager$ProgressListener listener = (DownloadManager$ProgressListener) request.zza;
            // The listener may be null; onStart runs on the caller's thread before the task is
            // queued.
            if (listener != null) listener.onStart();
            executor.submit(new Fragment$$ExternalSyntheticLambda0(20, request));
        }
    }
}
