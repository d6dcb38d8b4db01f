/*
 * Callback for an icon lookup: onFind receives the drawable that was found, and onMiss signals
 * that none was found.
 */
package dev.renronex.redm.storages;

import android.graphics.drawable.Drawable;

public interface IconCheckListener {

    void onFind(Drawable drawableIcon);

    void onMiss();
}
