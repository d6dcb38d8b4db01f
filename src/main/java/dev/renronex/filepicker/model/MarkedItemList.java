package dev.renronex.filepicker.model;

import java.util.HashMap;

/**
 * The items currently marked in the picker, keyed by location.
 */
public class MarkedItemList {
    /**
     * Replaced with a new map whenever a FilePickerDialog is shown or dismissed.
     */
    public static HashMap<String, FileListItem> ourInstance = new HashMap<>();
}
