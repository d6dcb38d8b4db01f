/*
 * Routes touch events from a page's inner views back into PageView; its constructor installs kind
 * 0 on both PhotoView attachers and kind 1 on the text view.
 */
package dev.renronex.redm.views;

import android.view.MotionEvent;
import android.view.View;

/**
 * Touch listener chosen by kind: 0 handles image pages, 1 handles text pages.
 */
public final class PageTouchListener implements View.OnTouchListener {
    public final int kind;
    public final PageView pageView;

    public PageTouchListener(int kind, PageView pageView) {
        this.kind = kind;
        this.pageView = pageView;
    }

    @Override // android.view.View.OnTouchListener
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        switch (this.kind) {
            case 0:
                return this.pageView.onPageTouch(view, motionEvent);
            // Any non-zero kind falls through to text handling, and the returned flag comes
            // straight from PageView, for example false for a touch starting within 24dp of a
            // screen edge.
            default:
                return this.pageView.onTextTouch(view, motionEvent);
        }
    }
}
