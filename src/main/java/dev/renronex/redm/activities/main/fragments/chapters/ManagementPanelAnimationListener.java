/*
 * Ties the management panel's visibility to hideManagementPanel's slide animations: the panel
 * becomes GONE only after sliding out, and VISIBLE before sliding in. Each animation gets its own
 * instance, with variant 0 for hiding and 1 for showing.
 */
package dev.renronex.redm.activities.main.fragments.chapters;

import android.animation.Animator;
import android.view.View;

// Variant 0 hides the management panel once the animation ends; any other variant shows it when the animation starts.
public final class ManagementPanelAnimationListener implements Animator.AnimatorListener {
    public final int variant;
    public final ChaptersFragment fragment;

    public ManagementPanelAnimationListener(ChaptersFragment chaptersFragment, int i) {
        this.variant = i;
        this.fragment = chaptersFragment;
    }

    @Override
    public final void onAnimationCancel(Animator animator) {
    }

    @Override
    public final void onAnimationEnd(Animator animator) {
        switch (this.variant) {
            case 0:
                // Reads fragment.binding when the animation finishes, so the fragment's view must
                // still exist at that moment.
                fragment.binding.chaptersCardManagementPanel.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    @Override
    public final void onAnimationRepeat(Animator animator) {
    }

    @Override
    public final void onAnimationStart(Animator animator) {
        switch (this.variant) {
            case 0:
                break;
            default:
                // Set at the start rather than the end, so the slide-in is visible.
                fragment.binding.chaptersCardManagementPanel.setVisibility(View.VISIBLE);
                break;
        }
    }
}
