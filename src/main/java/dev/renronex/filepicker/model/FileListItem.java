package dev.renronex.filepicker.model;

/**
 * One row of the picker: the file's path and name, and whether it is a folder.
 */
public class FileListItem {
    /**
     * The absolute path and the key in MarkedItemList; for the ".." row it is the parent folder.
     */
    public String location;
    public String filename;
    public boolean directory;

    public FileListItem(String location, String filename, boolean directory) {
        this.location = location;
        this.filename = filename;
        this.directory = directory;
    }
}
