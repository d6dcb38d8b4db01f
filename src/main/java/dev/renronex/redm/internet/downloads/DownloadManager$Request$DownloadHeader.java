package dev.renronex.redm.internet.downloads;

/**
 * Has no fields or methods.
 */
public final class DownloadManager$Request$DownloadHeader {
}
