package dev.renronex.redm.views;

/**
 * Runnable for a PageView: classId 0 lifts the page-turn lock and any other value runs one zoom
 * step.
 */
public final class PageViewDelayedRunnable implements Runnable {
    public final int $r8$classId;
    public final PageView f$0;

    public PageViewDelayedRunnable(PageView view, int classId) {
        $r8$classId = classId;
        f$0 = view;
    }

    @Override
    public final void run() {
        switch ($r8$classId) {
            case 0:
                f$0.pageTurnNotAllowed = false;
                return;
            default:
                f$0.zoomStep();
                return;
        }
    }
}
