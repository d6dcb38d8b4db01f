/*
 * Describes one archive entry by the MIME type of its name and whether it sits at the archive's
 * top level.
 */
package dev.renronex.redm.manager.operations;

import dev.renronex.redm.compats.LegacyCompat;

public final class ArchiveOperations {
    private ArchiveOperations() {}

    public static final class ArchiveContent {
        public final String mimeType;
        public final boolean isInRoot;

        public ArchiveContent(String archiveFileName) {
            String name = archiveFileName.split("/")[archiveFileName.split("/").length - 1];
            mimeType = LegacyCompat.getMimeType(archiveFileName);
            // An entry counts as top level only when its name has no '/', so "ch1/001.jpg" and
            // "/001.jpg" are both outside the root.
            isInRoot = archiveFileName.split("/").length == 1;
        }
    }
}
