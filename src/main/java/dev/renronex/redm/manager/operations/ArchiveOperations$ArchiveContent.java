package dev.renronex.redm.manager.operations;

import com.github.junrar.io.Raw;

public final class ArchiveOperations$ArchiveContent {
    public final String mimeType;
    public final boolean isInRoot;

    /**
     * Takes a slash-separated entry path; an entry with no slash counts as being in the archive
     * root.
     */
    public ArchiveOperations$ArchiveContent(String archiveFileName) {
        // The last path segment is computed but never stored.
        String name = archiveFileName.split("/")[archiveFileName.split("/").length - 1];
        mimeType = Raw.getMimeType(archiveFileName);
        isInRoot = archiveFileName.split("/").length == 1;
    }
}
