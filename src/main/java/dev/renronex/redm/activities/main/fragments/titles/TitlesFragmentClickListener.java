/*
 * Handles the four preview-panel buttons of TitlesFragment, picked by the tag given in
 * onCreateView. Three of them forward to TitlesAdapter.simulateDialogButtonClick with the
 * preview's current list position, and the fourth opens the title's link in another app.
 */
package dev.renronex.redm.activities.main.fragments.titles;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import dev.renronex.redm.R;
import dev.renronex.redm.activities.main.MainActivity;
import dev.renronex.redm.manager.ImprovedFolderManager;

public final class TitlesFragmentClickListener implements View.OnClickListener {
    public final TitlesFragment owner;
    public final int classId;

    public TitlesFragmentClickListener(TitlesFragment fragment, int n) {
        this.classId = n;
        this.owner = fragment;
    }

    @Override
    public final void onClick(View view) {
        // The position is looked up on each click, so rows reordered since the swipe still point
        // at the right title. indexOf returns -1 when previewTitle is no longer in the list.
        switch (classId) {
            // The edit button maps to adapter action 1, the delete button (tag 1) to action 3 and
            // the edit-icon button (tag 2) to action 2.
            case 0: {
                TitlesFragment fragment = owner;
                fragment.ta.simulateDialogButtonClick(ImprovedFolderManager.titles.indexOf(fragment.previewTitle), 1);
                return;
            }
            case 1: {
                TitlesFragment fragment = owner;
                fragment.ta.simulateDialogButtonClick(ImprovedFolderManager.titles.indexOf(fragment.previewTitle), 3);
                return;
            }
            case 2: {
                TitlesFragment fragment = owner;
                fragment.ta.simulateDialogButtonClick(ImprovedFolderManager.titles.indexOf(fragment.previewTitle), 2);
                return;
            }
            // Any exception from parsing the link or starting the viewer, such as no app being
            // able to handle it, is turned into a snackbar instead of a crash.
            default: {
                TitlesFragment fragment = owner;
                try {
                    fragment.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(fragment.previewTitle.link)));
                } catch (Exception ex) {
                    ((MainActivity) fragment.requireActivity()).showExternallySnackbar(R.string.msg_browser_not_found, R.drawable.terminal_icon);
                }
                return;
            }
        }
    }
}
