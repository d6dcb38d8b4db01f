package dev.renronex.redm.internet.models;

import android.os.Bundle;

import java.util.ArrayList;

/**
 * Class to store Internet chapter info
 */
public final class InternetChapterInfo implements Comparable {
    /**
     * Chapter name
     */
    public String name = "Mystery Internet Chapter (?)";
    /**
     * Chapter id
     */
    public String id = "";
    /**
     * Chapter sort (to sort them in correct order)
     */
    public int sort = 0;
    /**
     * Volume name
     */
    public String volume = "";
    /**
     * Chapter index
     */
    public String chapterIndex = "";
    /**
     * Date, when chapter was created
     */
    public String createdOn = "";
    /**
     * Is this chapter downloaded at least once.
     */
    public boolean isDownloadedOnce = false;
    /**
     * Is this chapter new
     */
    public boolean isNew = false;

    /**
     * Empty ArrayList object.
     */
    public final ArrayList downloadListeners = new ArrayList();

    /**
     * Main constructor
     * @param bundle Bundle to get object from
     */
    public InternetChapterInfo(Bundle bundle) {
        // Every field falls back to a default when its key is missing, so an empty Bundle gives a
        // valid object.
        name = bundle.getString("name", "Mystery Internet Chapter (?)");
        id = bundle.getString("id", "");
        sort = bundle.getInt("sort", 0);
        chapterIndex = bundle.getString("chapterIndex", "");
        volume = bundle.getString("volume", "");
        // "slug" is read but the result is not stored.
        bundle.getString("slug", "");
        createdOn = bundle.getString("createdOn", "");
        isDownloadedOnce = bundle.getBoolean("isDownloadedOnce", false);
        isNew = bundle.getBoolean("isNew", false);
    }

    @Override
    public int compareTo(Object o) {
        // A non-null argument of another type throws ClassCastException.
        InternetChapterInfo anotherChapter = (InternetChapterInfo) o;
        if (anotherChapter != null) {
            // Orders by sort ascending; equal sort values compare as 0 whatever the other fields
            // are.
            return sort == anotherChapter.sort ? 0 : sort >= anotherChapter.sort ? 1 : -1;
        }
        // A null argument sorts this object first.
        return -1;
    }
}
