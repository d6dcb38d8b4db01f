/*
 * ScrollView whose scrolling is switched off through scrollable or setScrollingEnabled; while off,
 * it intercepts no touches from its children and refuses new gestures.
 */
package dev.renronex.redm.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

public class ImprovedScrollView extends ScrollView
{
    public boolean scrollable = true;

    public ImprovedScrollView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev)
    {
        // Returning false leaves the touch stream with the child views.
        if(!scrollable) return false;
        else return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev)
    {
        switch (ev.getAction())
        {
            case MotionEvent.ACTION_DOWN:
                // if we can scroll pass the event to the superclass
                if(scrollable) return super.onTouchEvent(ev);
                // Refusing ACTION_DOWN keeps the rest of this gesture away from this view, so no
                // drag scroll starts.
                return false;
            default:
                return super.onTouchEvent(ev);
        }
    }

    public void setScrollingEnabled(boolean enabled)
    {
        scrollable = enabled;
    }
}
