/*
 * Holds one page as either a bitmap or text. Each constructor sets one field and leaves the other
 * null.
 */
package dev.renronex.redm.models;

import android.graphics.Bitmap;

public final class PageContent {

    public final Bitmap bitmap;
    public final String text;

    public PageContent(Bitmap bitmap) {
        this.bitmap = bitmap;
        text = null;
    }

    public PageContent(String text) {
        bitmap = null;
        this.text = text;
    }
}
