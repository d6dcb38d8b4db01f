/*
 * Deferred scroll action: PageView.scrollTo posts one onto the long-image or text scroll
 * container, so the stored offsets are applied on a later pass of that view's message queue.
 */
package dev.renronex.redm.views;

public final class PageScrollRunnable implements Runnable {
    public final int kind;
    public final PageView pageView;
    public final int scrollX;
    public final int scrollY;

    public PageScrollRunnable(PageView view, int x, int y, int classId) {
        kind = classId;
        pageView = view;
        scrollX = x;
        scrollY = y;
    }

    @Override
    public final void run() {
        // Kind 0 targets the long-image scroller; any other value, such as the 1 used for text,
        // targets the text scroller.
        switch (kind) {
            case 0:
                ((ImprovedScrollView) pageView.binding.pageLongImageScroll).scrollTo(scrollX, scrollY);
                return;
            default:
                ((ImprovedScrollView) pageView.binding.pageTextScroll).scrollTo(scrollX, scrollY);
                return;
        }
    }
}
