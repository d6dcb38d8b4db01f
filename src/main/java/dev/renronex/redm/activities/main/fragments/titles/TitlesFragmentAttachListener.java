/*
 * Listens for list rows attaching to and detaching from the window and keeps preview and
 * empty-state views in step with the shared lists. Tag 0 serves TitlesFragment and any other tag
 * serves ChaptersFragment; the tag decides both how owner is cast and which views under root are
 * looked up.
 */
package dev.renronex.redm.activities.main.fragments.titles;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import dev.renronex.redm.R;
import dev.renronex.redm.activities.main.fragments.chapters.ChaptersFragment;
import dev.renronex.redm.manager.ImprovedFolderManager;

public final class TitlesFragmentAttachListener implements RecyclerView.OnChildAttachStateChangeListener {

    public final int classId;
    public final Fragment owner;
    public final ConstraintLayout root;

    public TitlesFragmentAttachListener(Fragment fragment, ConstraintLayout constraintLayout, int n) {
        this.classId = n;
        this.owner = fragment;
        this.root = constraintLayout;
    }

    @Override
    public final void onChildViewAttachedToWindow(@NonNull View view) {
        // On the titles screen nothing happens on attach; the chapters screen refreshes its
        // empty-list text from ImprovedFolderManager.chapters.
        switch (classId) {
            case 0:
                return;
            default:
                root.findViewById(R.id.chapters_rv_empty_text).setVisibility(ImprovedFolderManager.chapters.isEmpty() ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public final void onChildViewDetachedFromWindow(@NonNull View view) {
        switch (classId) {
            case 0: {
                // A detach can mean the previewed title was deleted. If the card exists and
                // previewTitle is no longer in the list (true as well when previewTitle is null),
                // the instruction is shown instead of the preview.
                if (root.findViewById(R.id.titles_card_management_panel) != null && !ImprovedFolderManager.titles.contains(((TitlesFragment) owner).previewTitle))
                    TitlesFragment.hidePreviewHelp(((TitlesFragment) owner), false);
                return;
            }
            default: {
                // For chapters the empty text is refreshed and the preview dropped under the same
                // rule as for titles, using previewChapter.
                root.findViewById(R.id.chapters_rv_empty_text).setVisibility(ImprovedFolderManager.chapters.isEmpty() ? View.VISIBLE : View.GONE);

                if (root.findViewById(R.id.chapters_card_management_panel) != null && !ImprovedFolderManager.chapters.contains(((ChaptersFragment) owner).previewChapter))
                    ((ChaptersFragment) owner).hidePreviewHelp(false);
            }
        }
    }
}
