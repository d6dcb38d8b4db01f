/*
 * File-name filter whose rule depends on classId. 0 accepts names containing "bug"; 1 accepts
 * non-directory entries whose guessed type is an image, text or PDF; 2, 3 and every other id
 * accept only directories.
 */
package dev.renronex.redm.manager.models;

import java.io.File;
import java.io.FilenameFilter;
import java.net.URLConnection;

public final class FolderEntryFilter implements FilenameFilter {
    public final int classId;

    public FolderEntryFilter(int classId) {
        this.classId = classId;
    }

    @Override
    public final boolean accept(File file, String fileName) {
        switch (this.classId) {
            case 0:
                // The match is case-sensitive and does not exclude directories.
                return fileName.contains("bug");
            case 1:
                if (new File(file, fileName).isDirectory()) {
                    return false;
                }
                // The type is guessed from the extension alone: "page.png" gives image/png and is
                // accepted, while an unknown extension gives null and is rejected.
                String contentTypeFor = URLConnection.guessContentTypeFromName(fileName);
                return contentTypeFor != null && (contentTypeFor.startsWith("image/") || contentTypeFor.startsWith("text/") || contentTypeFor.startsWith("application/pdf"));
            case 2:
                return new File(file, fileName).isDirectory();
            case 3:
                return new File(file, fileName).isDirectory();
            default:
                return new File(file, fileName).isDirectory();
        }
    }
}
