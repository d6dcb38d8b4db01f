package dev.renronex.redm.views;

import android.view.MotionEvent;
import android.view.View;

import com.google.android.material.textfield.DropdownMenuEndIconDelegate;

/**
 * Touch listener chosen by switching_field: 0 handles image pages, 1 handles text pages, and any
 * other value serves a dropdown delegate.
 */
public final /* synthetic */ class PageView$$ExternalSyntheticLambda3 implements View.OnTouchListener {
    public final /* synthetic */ int switching_field;
    public final /* synthetic */ Object f$0;

    public /* synthetic */ PageView$$ExternalSyntheticLambda3(int i, Object obj) {
        this.switching_field = i;
        this.f$0 = obj;
    }

    @Override // android.view.View.OnTouchListener
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        boolean z = true;
        switch (this.switching_field) {
            case 0:
                return ((PageView) this.f$0).onPageTouch(view, motionEvent);
            case 1:
                return ((PageView) this.f$0).onTextTouch(view, motionEvent);
            default:
                DropdownMenuEndIconDelegate delegate = (DropdownMenuEndIconDelegate) this.f$0;
                // Action 1 is ACTION_UP. A release within 300 ms of the last toggle keeps the
                // dirty flag; a negative gap counts as out of range.
                if (motionEvent.getAction() == 1) {
                    long currentTime = System.currentTimeMillis();
                    long j = currentTime - delegate.dropdownPopupActivatedAt;
                    if (j < 0 || j > 300) {
                        z = false;
                    }
                    if (!z) {
                        delegate.dropdownPopupDirty = false;
                    }
                    delegate.showHideDropdown();
                    delegate.dropdownPopupDirty = true;
                    delegate.dropdownPopupActivatedAt = System.currentTimeMillis();
                }
                // Returns false so that the event keeps going to the view's own handling.
                return false;
        }
    }
}
