package dev.renronex.filepicker.controller;

/**
 * Receives the paths chosen in a FilePickerDialog.
 */
public interface DialogSelectionListener {
    /**
     * Paths come in hash-map order, not the order they were marked.
     */
    void onSelectedFilePaths(String[] files);
}
