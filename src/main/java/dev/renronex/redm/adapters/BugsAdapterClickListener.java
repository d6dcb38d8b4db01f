/*
 * Handles clicks in the bug reports dialog, choosing the action by the kind passed at construction
 * and casting target to match. The selection lives in BugsAdapter.selectedItems, which the delete
 * action empties and the copy action reads.
 */
package dev.renronex.redm.adapters;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import dev.renronex.redm.R;
import dev.renronex.redm.compats.ApplicationCompat;
import dev.renronex.redm.manager.ImprovedFolderManager;
import dev.renronex.redm.manager.models.BugInfo;

import java.io.File;
import java.nio.charset.Charset;
import java.nio.file.Files;

/**
 * Clicks of the bug reports dialog: kind 3 deletes the selected reports (target is the dialog
 * view), 7 copies the one selected report (target is a fragment), 8 toggles a row (target is its
 * holder).
 */
public final class BugsAdapterClickListener implements View.OnClickListener {
    private final int kind;
    private final Object target;

    public BugsAdapterClickListener(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void onClick(View v) {
        switch (kind) {
            case 3 -> {
                View dialogView = (View) target;
                // Each selected report loses both its file and its entry in
                // ImprovedFolderManager.bugs.
                for (BugInfo bug : BugsAdapter.selectedItems) {
                    new File(bug.path).delete();
                    ImprovedFolderManager.bugs.remove(bug);
                }
                // With the selection now empty, the title reads zero and both action buttons are
                // dimmed to half opacity.
                BugsAdapter.selectedItems.clear();
                ((RecyclerView) dialogView.findViewById(R.id.bugs_rv)).getAdapter().notifyDataSetChanged();
                ((TextView) dialogView.findViewById(R.id.dialog_top_bar_title)).setText("0 selected...");
                dialogView.findViewById(R.id.delete_bugs_button).setAlpha(0.5f);
                dialogView.findViewById(R.id.copy_to_clipboard_button).setAlpha(0.5f);
            }
            case 7 -> {
                // Copying works only with exactly one report selected; zero or several do nothing.
                if (BugsAdapter.selectedItems.size() != 1) return;
                BugInfo bug = BugsAdapter.selectedItems.get(0);
                try {
                    // The report file is read with the platform's default charset. Any read or
                    // copy exception is swallowed, and the click then does nothing visible.
                    String text = new String(Files.readAllBytes(new File(bug.path).toPath()), Charset.defaultCharset());
                    new ApplicationCompat.ApplicationTask(v.getContext(), bug.exception, text, 0).run();
                } catch (Exception ignored) {
                }
            }
            // Any kind other than 3 or 7 toggles the row's checkbox.
            default -> ((BugsAdapter.ViewHolder) target).bugCheckBox.toggle();
        }
    }
}
