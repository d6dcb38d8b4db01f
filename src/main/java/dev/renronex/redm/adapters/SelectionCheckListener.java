/*
 * A checkbox listener whose behaviour depends on kind. Kind 0 casts target to BugsAdapter and item
 * to its ViewHolder, then updates BugsAdapter.selectedItems and that adapter's dialog title and
 * buttons. Every other kind casts target to FileListAdapter and item to FileListItem, then updates
 * the file picker's marked set and its select button. Both target and item are held as Object and
 * cast on each event, so a kind that does not match its target throws ClassCastException.
 */
package dev.renronex.redm.adapters;

import static dev.renronex.redm.manager.ImprovedFolderManager.bugs;
import static dev.renronex.redm.helpers.Helpers.setText;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;


import dev.renronex.filepicker.controller.adapters.FileListAdapter;
import dev.renronex.filepicker.model.FileListItem;
import dev.renronex.filepicker.model.MarkedItemList;
import dev.renronex.filepicker.view.FilePickerDialog;
import dev.renronex.redm.R;
import dev.renronex.redm.manager.models.BugInfo;

import java.util.ArrayList;
import java.util.HashMap;

public final class SelectionCheckListener implements CompoundButton.OnCheckedChangeListener {
    public final int kind;
    public final Object target;
    /**
     * For kind 0 this is a BugsAdapter.ViewHolder; for every other kind it is a FileListItem.
     */
    public final Object item;

    public SelectionCheckListener(Object target, int kind, Object item) {
        this.kind = kind;
        this.target = target;
        this.item = item;
    }

    @Override
    public final void onCheckedChanged(CompoundButton button, boolean checked) {
        // Kind 0 handles a bug list checkbox, any other kind a file picker item checkbox
        switch (kind) {
            case 0: {
                final BugsAdapter adapter = (BugsAdapter) target;
                final BugsAdapter.ViewHolder bugHolder = (BugsAdapter.ViewHolder) item;
                final ArrayList<BugInfo> selectedItems = BugsAdapter.selectedItems;
                if (checked) {
                    // There is no contains check here, so checking a bug that is already selected
                    // adds it a second time.
                    selectedItems.add(bugs.get(bugHolder.getAdapterPosition()));
                } else {
                    selectedItems.remove(bugs.get(bugHolder.getAdapterPosition()));
                }

                final View dialogView = adapter.dialogView;
                if (dialogView != null) {
                    final View itemView = dialogView;

                    final TextView bugsTextView = itemView.findViewById(R.id.dialog_top_bar_title);
                    // With three bugs selected, for example, the title reads "3 selected...".
                    setText(bugsTextView, selectedItems.size() + " selected...");
                    if (selectedItems.isEmpty()) {
                        itemView.findViewById(R.id.delete_bugs_button).setAlpha(0.5f);
                    } else {
                        itemView.findViewById(R.id.delete_bugs_button).setAlpha(1f);
                    }

                    if (selectedItems.size() != 1) {
                        itemView.findViewById(R.id.copy_to_clipboard_button).setAlpha(0.5f);
                    } else {
                        itemView.findViewById(R.id.copy_to_clipboard_button).setAlpha(1f);
                    }
                }
                return;
            }
            default: {
                final FileListAdapter adapter = (FileListAdapter) target;
                final FileListItem fileItem = (FileListItem) item;
                if (checked) {
                    // Selection mode 1 adds to the marked map. Any other mode replaces the map
                    // with a new one holding only this item, so checking B after A leaves just B.
                    if (adapter.properties.selection_mode == 1) {
                        MarkedItemList.ourInstance.put(fileItem.location, fileItem);
                    } else {
                        MarkedItemList.ourInstance = new HashMap<>();
                        MarkedItemList.ourInstance.put(fileItem.location, fileItem);
                    }
                } else {
                    // Unchecking removes by location key; a location that is not in the map
                    // changes nothing.
                    MarkedItemList.ourInstance.remove(fileItem.location);
                }

                final FilePickerDialog dialog = (FilePickerDialog) adapter.notifyItemChecked.pickerDialog;
                final Context context = dialog.context;
                // The button label falls back to the choose_button_label string the first time it
                // is needed and is kept after that.
                if (dialog.positiveBtnNameStr == null) {
                    dialog.positiveBtnNameStr = context.getResources().getString(R.string.choose_button_label);
                }

                final int size = MarkedItemList.ourInstance.size();
                if (size == 0) {
                    dialog.select.setEnabled(false);
                    // API 23 and later resolve the colour against the context's theme; older
                    // versions use the theme-less overload.
                    final int color = Build.VERSION.SDK_INT >= 23
                        ? context.getResources().getColor(R.color.colorAccent, context.getTheme())
                        : context.getResources().getColor(R.color.colorAccent);
                    // An alpha of 128 out of 255 shows the accent colour at about half opacity to
                    // match the disabled button.
                    dialog.select.setTextColor(Color.argb(128, Color.red(color), Color.green(color), Color.blue(color)));
                    dialog.select.setText(dialog.positiveBtnNameStr);
                } else {
                    dialog.select.setEnabled(true);
                    final int color = Build.VERSION.SDK_INT >= 23
                        ? context.getResources().getColor(R.color.colorAccent, context.getTheme())
                        : context.getResources().getColor(R.color.colorAccent);
                    dialog.select.setTextColor(color);
                    // With the label "Choose" and two marked items, for example, the button reads
                    // "Choose (2) ", ending with a space.
                    dialog.select.setText(dialog.positiveBtnNameStr + " (" + size + ") ");
                }

                // In mode 0 the whole list is redrawn, so rows show the checks from the map that
                // was just replaced.
                if (dialog.properties.selection_mode == 0) {
                    dialog.mFileListAdapter.notifyDataSetChanged();
                }
                return;
            }
        }
    }
}
