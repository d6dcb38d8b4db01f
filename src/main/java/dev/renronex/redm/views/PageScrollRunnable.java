package dev.renronex.redm.views;

/**
 * Deferred scrollTo for a PageView: classId 0 scrolls the long-image container and any other value
 * scrolls the text container.
 */
public final class PageScrollRunnable implements Runnable {
    public final int $r8$classId;
    public final PageView f$0;
    public final int f$1;
    public final int f$2;

    public PageScrollRunnable(PageView view, int x, int y, int classId) {
        $r8$classId = classId;
        f$0 = view;
        f$1 = x;
        f$2 = y;
    }

    @Override
    public final void run() {
        switch ($r8$classId) {
            case 0:
                ((ImprovedScrollView) f$0.binding.pageLongImageScroll).scrollTo(f$1, f$2);
                return;
            default:
                ((ImprovedScrollView) f$0.binding.pageTextScroll).scrollTo(f$1, f$2);
                return;
        }
    }
}
