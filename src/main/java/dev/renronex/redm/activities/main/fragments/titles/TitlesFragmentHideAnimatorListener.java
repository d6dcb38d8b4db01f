/*
 * Animator callbacks for the preview panel's slide in hideManagementPanel. Tag 0 marks the hiding
 * slide and sets the panel GONE once it has moved away. Any other tag marks the showing slide and
 * makes the panel VISIBLE before it moves, so the slide can be seen.
 */
package dev.renronex.redm.activities.main.fragments.titles;

import android.animation.Animator;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;

public final class TitlesFragmentHideAnimatorListener implements Animator.AnimatorListener {
    public final TitlesFragment owner;
    public final int classId;

    public TitlesFragmentHideAnimatorListener(TitlesFragment fragment, int n) {
        this.classId = n;
        this.owner = fragment;
    }

    @Override
    public final void onAnimationCancel(@NonNull Animator animator) {
    }

    /**
     * The panel is set GONE only after the slide ends, so the movement stays visible.
     */
    @Override
    public final void onAnimationEnd(@NonNull Animator animator) {
        switch (classId) {
            case 0:
                ((ConstraintLayout) owner.binding.titlesCardManagementPanel).setVisibility(View.GONE);
                return;
            default:
        }
    }

    @Override
    public final void onAnimationRepeat(@NonNull Animator animator) {
    }

    /**
     * VISIBLE must be set at the start, because a GONE view would not draw the slide back in.
     */
    @Override
    public final void onAnimationStart(@NonNull Animator animator) {
        switch (classId) {
            case 0:
                return;
            default:
                ((ConstraintLayout) owner.binding.titlesCardManagementPanel).setVisibility(View.VISIBLE);
        }
    }
}
