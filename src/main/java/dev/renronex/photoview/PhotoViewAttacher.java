/*
 * Zooms and pans an ImageView using two matrices: baseMatrix fits the drawable into the padded
 * view, and mSuppMatrix holds the user's scale and offset on top of it. Touches feed a scale
 * detector and a gesture detector; pinches go through PhotoViewAttacherCallback, while drags and
 * double taps change mSuppMatrix directly. Every change ends in checkAndDisplayMatrix, which
 * multiplies base by supplementary, pulls the image back into bounds and applies the result. A
 * size change refits the base but keeps the user zoom.
 */
package dev.renronex.photoview;

import android.animation.ValueAnimator;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewParent;
import android.widget.ImageView;

/**
 * Keeps a fit-to-view base matrix and a user (support) matrix for an ImageView, and changes the
 * latter on pinch, drag and double tap. Every touch is first handed to onTouchListener.
 */
public class PhotoViewAttacher implements View.OnTouchListener, View.OnLayoutChangeListener {
    /**
     * These are scales of mSuppMatrix, so 1 means the fitted size; double tap cycles through the
     * three.
     */
    public float mMinScale = 1.0f;
    public float mMidScale = 1.75f;
    public float mMaxScale = 3.0f;
    public final Matrix mSuppMatrix = new Matrix();
    /**
     * Sees every touch first; its result only decides the return value when zooming is off or
     * there is no drawable.
     */
    public View.OnTouchListener onTouchListener = null;
    boolean zoomable = true;
    boolean doubleTapZoom = true;

    private final ImageView imageView;
    private final Matrix baseMatrix = new Matrix();
    private final Matrix drawMatrix = new Matrix();
    private final float[] values = new float[9];
    private final PhotoViewAttacherCallback callback = new PhotoViewAttacherCallback(0, this);
    private final ScaleGestureDetector scaleDetector;
    private final GestureDetector gestureDetector;
    private float lastFocusX, lastFocusY;

    public PhotoViewAttacher(ImageView imageView) {
        this.imageView = imageView;
        imageView.setOnTouchListener(this);
        imageView.addOnLayoutChangeListener(this);
        scaleDetector = new ScaleGestureDetector(imageView.getContext(), new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScaleBegin(ScaleGestureDetector detector) {
                lastFocusX = detector.getFocusX();
                lastFocusY = detector.getFocusY();
                return true;
            }

            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float factor = detector.getScaleFactor();
                if (Float.isNaN(factor) || Float.isInfinite(factor)) return false;
                callback.onScale(factor, detector.getFocusX(), detector.getFocusY(),
                        detector.getFocusX() - lastFocusX, detector.getFocusY() - lastFocusY);
                // Stored after the call so the next event's pan is measured from this one: a focus
                // moving from 300 to 310 passes 10.
                lastFocusX = detector.getFocusX();
                lastFocusY = detector.getFocusY();
                return true;
            }

            @Override
            public void onScaleEnd(ScaleGestureDetector detector) {
                // Scaling below mMinScale is allowed during the pinch and animated back when the
                // gesture ends.
                if (getScale() < mMinScale) setScale(mMinScale, detector.getFocusX(), detector.getFocusY(), true);
            }
        });
        gestureDetector = new GestureDetector(imageView.getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                // The 0.01 margin treats a scale such as 1.005 as not zoomed, so no panning
                // happens at the fitted size.
                if (scaleDetector.isInProgress() || getScale() <= mMinScale + 0.01f) return false;
                // Scroll distances are previous minus current position, so they are negated to
                // move the image with the finger.
                mSuppMatrix.postTranslate(-dx, -dy);
                checkAndDisplayMatrix();
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (!doubleTapZoom) return false;
                float scale = getScale();
                // With the defaults, 1.0 goes to 1.75, 2.0 goes to 3.0, and 3.0 or more goes back
                // to 1.0.
                float next = scale < mMidScale ? mMidScale : scale < mMaxScale ? mMaxScale : mMinScale;
                setScale(next, e.getX(), e.getY(), true);
                return true;
            }
        });
    }

    public float getScale() {
        mSuppMatrix.getValues(values);
        // Length of the matrix's first column, which equals the x scale even when the matrix is
        // rotated.
        return (float) Math.sqrt(values[Matrix.MSCALE_X] * values[Matrix.MSCALE_X] + values[Matrix.MSKEW_Y] * values[Matrix.MSKEW_Y]);
    }

    public void setScale(float scale, final float focusX, final float focusY, boolean animate) {
        if (!animate) {
            // Divides by the current scale so the target is absolute: going from 1.5 to 3.0 posts
            // a factor of 2 about the focus.
            float factor = scale / getScale();
            mSuppMatrix.postScale(factor, factor, focusX, focusY);
            checkAndDisplayMatrix();
            return;
        }
        ValueAnimator animator = ValueAnimator.ofFloat(getScale(), scale);
        animator.setDuration(200);
        // Each frame passes an absolute value to the non-animated path, so frames never compound.
        animator.addUpdateListener(a -> setScale((float) a.getAnimatedValue(), focusX, focusY, false));
        animator.start();
    }

    /** Rebuilds the base matrix for the current drawable and view size and clears the user zoom. */
    void update() {
        mSuppMatrix.reset();
        updateBaseMatrix();
        checkAndDisplayMatrix();
    }

    private void updateBaseMatrix() {
        Drawable d = imageView.getDrawable();
        int vw = imageView.getWidth() - imageView.getPaddingLeft() - imageView.getPaddingRight();
        int vh = imageView.getHeight() - imageView.getPaddingTop() - imageView.getPaddingBottom();
        baseMatrix.reset();
        if (d == null || vw <= 0 || vh <= 0 || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0) return;
        // CENTER keeps the aspect ratio: a 200×100 image in a 400×400 area scales by 2 to 400×200
        // and moves down 100.
        baseMatrix.setRectToRect(new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight()),
                new RectF(0, 0, vw, vh), Matrix.ScaleToFit.CENTER);
    }

    /** Keeps the image inside the view (centred where it is smaller) and shows the result. */
    public void checkAndDisplayMatrix() {
        Drawable d = imageView.getDrawable();
        if (d != null) {
            drawMatrix.set(baseMatrix);
            drawMatrix.postConcat(mSuppMatrix);
            RectF rect = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
            drawMatrix.mapRect(rect);
            int vw = imageView.getWidth() - imageView.getPaddingLeft() - imageView.getPaddingRight();
            int vh = imageView.getHeight() - imageView.getPaddingTop() - imageView.getPaddingBottom();
            // A 300-wide image in a 400-wide view is centred with dx = 50 - left; a wider image
            // whose left edge sits at 20 moves by -20, so no gap shows at that edge.
            float dx = rect.width() <= vw ? (vw - rect.width()) / 2f - rect.left : rect.left > 0 ? -rect.left : rect.right < vw ? vw - rect.right : 0;
            float dy = rect.height() <= vh ? (vh - rect.height()) / 2f - rect.top : rect.top > 0 ? -rect.top : rect.bottom < vh ? vh - rect.bottom : 0;
            mSuppMatrix.postTranslate(dx, dy);
        }
        drawMatrix.set(baseMatrix);
        drawMatrix.postConcat(mSuppMatrix);
        imageView.setImageMatrix(drawMatrix);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        boolean handled = onTouchListener != null && onTouchListener.onTouch(v, event);
        // Returning false for an unhandled ACTION_DOWN lets the rest of that gesture go elsewhere.
        if (!zoomable || imageView.getDrawable() == null) return handled || event.getActionMasked() != MotionEvent.ACTION_DOWN;
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        ViewParent parent = v.getParent();
        // Parents may intercept only while the image is at about its fitted size and just one
        // finger is down.
        if (parent != null) parent.requestDisallowInterceptTouchEvent(getScale() > mMinScale + 0.01f || event.getPointerCount() > 1);
        return true;
    }

    @Override
    public void onLayoutChange(View v, int l, int t, int r, int b, int ol, int ot, int or, int ob) {
        // Only a change in width or height refits the base; a move at the same size leaves both
        // matrices alone.
        if (r - l != or - ol || b - t != ob - ot) {
            updateBaseMatrix();
            checkAndDisplayMatrix();
        }
    }
}
