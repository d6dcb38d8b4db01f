package dev.renronex.redm.internet.downloads;

import java.io.File;
import java.net.URL;

/**
 * Pairs a source URL with the local file it is saved to.
 */
public final class DownloadManager$DownloadableFile {
    public final URL saveableURL;
    public final File savedPath;

    public DownloadManager$DownloadableFile(URL saveableURL, File savedPath) {
        this.saveableURL = saveableURL;
        this.savedPath = savedPath;
    }
}
