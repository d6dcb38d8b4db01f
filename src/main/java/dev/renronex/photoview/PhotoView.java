/*
 * ImageView that hands all its zoom state to a PhotoViewAttacher created in the constructor, and
 * forces the MATRIX scale type so the attacher's image matrix takes effect.
 */
package dev.renronex.photoview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * Image view with pinch and double-tap zoom; all gestures are handled by its attacher.
 */
public class PhotoView extends AppCompatImageView {
    public final PhotoViewAttacher attacher;

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        attacher = new PhotoViewAttacher(this);
        super.setScaleType(ScaleType.MATRIX);
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // The superclass constructor can call setImageDrawable before attacher is assigned, hence
        // the null check.
        if (attacher != null) attacher.update();
    }

    public void setDoubleTapZoomEnabled(boolean enabled) {
        attacher.doubleTapZoom = enabled;
    }

    public void setZoomable(boolean zoomable) {
        attacher.zoomable = zoomable;
        // Turning zoom off also resets the user zoom back to the fitted view.
        if (!zoomable) attacher.update();
    }

    public float getScale() {
        return attacher.getScale();
    }

    public void setScale(float scale) {
        attacher.setScale(scale, getWidth() / 2f, getHeight() / 2f, false);
    }
}
