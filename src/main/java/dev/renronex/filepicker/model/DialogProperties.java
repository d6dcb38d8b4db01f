package dev.renronex.filepicker.model;

import java.io.File;

/**
 * Picker options: selection_mode 0 single / 1 multiple, selection_type 0 files / 1 folders /
 * 2 both, the root, the folder shown when offset is unreadable, the first folder shown and the
 * allowed file extensions (null for all).
 */
public class DialogProperties {
    public int selection_mode = 0;
    public int selection_type = 0;
    public File root = new File("/mnt");
    public File error_dir = new File("/mnt");
    public File offset = new File("/mnt");
    /**
     * The file's lowercased text after its last dot must equal an entry, so entries are lowercase
     * without the dot, such as "pdf".
     */
    public String[] extensions = null;
}
