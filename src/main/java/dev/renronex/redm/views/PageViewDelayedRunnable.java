/*
 * Handler callbacks for PageView: kind 0 ends the page-turn cooldown set after a tap; other kinds
 * run one zoomStep, which reposts this runnable every 16 ms while the scale exceeds 1.01.
 */
package dev.renronex.redm.views;

public final class PageViewDelayedRunnable implements Runnable {
    public final int kind;
    public final PageView pageView;

    public PageViewDelayedRunnable(PageView view, int classId) {
        kind = classId;
        pageView = view;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                pageView.pageTurnNotAllowed = false;
                return;
            default:
                pageView.zoomStep();
                return;
        }
    }
}
