/*
 * Runs around the slide-back animation that onSwiped starts. It detaches the owner fragment's
 * ItemTouchHelper when the animation starts and reattaches it to the list when it ends, so no new
 * swipe or drag can begin while the row moves. Tag 0 casts the callback's owner to TitlesFragment
 * and any other tag to ChaptersFragment, so the tag must match the callback that created it. For
 * chapters, the end also shows the preview.
 */
package dev.renronex.redm.activities.main.fragments.titles;

import android.animation.Animator;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import dev.renronex.redm.R;
import dev.renronex.redm.activities.main.fragments.chapters.ChaptersFragment;

public final class TitlesFragmentSwipeAnimatorListener implements Animator.AnimatorListener {
    public final ItemTouchHelper.SimpleCallback callback;
    public final int classId;

    public TitlesFragmentSwipeAnimatorListener(ItemTouchHelper.SimpleCallback simpleCallback, int n) {
        this.classId = n;
        this.callback = simpleCallback;
    }

    @Override
    public final void onAnimationCancel(@NonNull Animator animator) {
    }

    @Override
    public final void onAnimationEnd(@NonNull Animator animator) {
        switch (classId) {
            case 0: {
                TitlesFragment fragment = (TitlesFragment) ((TitlesFragmentSwipeCallback) callback).owner;
                // Reattaching needs the fragment's view; requireView throws if the view has been
                // destroyed by then.
                fragment.itemTouchHelper.attachToRecyclerView((RecyclerView) fragment.requireView().findViewById(R.id.titles_rv));
                return;
            }
            default: {
                TitlesFragmentSwipeCallback simpleCallback = (TitlesFragmentSwipeCallback) callback;
                ChaptersFragment fragment = (ChaptersFragment) simpleCallback.owner;
                fragment.itemTouchHelper.attachToRecyclerView((RecyclerView) fragment.requireView().findViewById(R.id.chapters_rv));
                ((ChaptersFragment) simpleCallback.owner).hidePreviewHelp(true);
            }
        }
    }

    @Override
    public final void onAnimationRepeat(@NonNull Animator animator) {
    }

    @Override
    public final void onAnimationStart(@NonNull Animator animator) {
        // Passing null detaches the helper from the list until onAnimationEnd attaches it again.
        switch (classId) {
            case 0: {
                ((TitlesFragment) ((TitlesFragmentSwipeCallback) callback).owner).itemTouchHelper.attachToRecyclerView(null);
                return;
            }
            default: {
                ((ChaptersFragment) ((TitlesFragmentSwipeCallback) callback).owner).itemTouchHelper.attachToRecyclerView(null);
            }
        }
    }
}
