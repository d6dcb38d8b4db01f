package dev.renronex.redm.views;

import android.view.MotionEvent;
import android.view.View;

/**
 * Touch listener chosen by switching_field: 0 handles image pages, 1 handles text pages.
 */
public final /* synthetic */ class PageTouchListener implements View.OnTouchListener {
    public final /* synthetic */ int switching_field;
    public final /* synthetic */ Object f$0;

    public /* synthetic */ PageTouchListener(int i, Object obj) {
        this.switching_field = i;
        this.f$0 = obj;
    }

    @Override // android.view.View.OnTouchListener
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        switch (this.switching_field) {
            case 0:
                return ((PageView) this.f$0).onPageTouch(view, motionEvent);
            default:
                return ((PageView) this.f$0).onTextTouch(view, motionEvent);
        }
    }
}
