/*
 * ListView adapter that builds each picker row in code as a CheckBox followed by a TextView with
 * the file name. getView reuses a recycled row when given one, works out from the dialog
 * properties whether the item may be marked, and restores its check state from the shared
 * MarkedItemList map. Check changes go to a SelectionCheckListener that receives this adapter,
 * whose ItemCheckedNotifier exposes the owning FilePickerDialog.
 */
package dev.renronex.filepicker.controller.adapters;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import dev.renronex.filepicker.model.DialogProperties;
import dev.renronex.filepicker.model.FileListItem;
import dev.renronex.filepicker.model.MarkedItemList;
import dev.renronex.filepicker.view.FilePickerDialog;
import dev.renronex.redm.adapters.SelectionCheckListener;

import java.util.ArrayList;

/**
 * Rows of the picker: a checkbox for selectable items and the name; the parent entry is "..".
 */
public class FileListAdapter extends BaseAdapter {
    /**
     * Holds the dialog to refresh when an item is checked.
     */
    public static final class ItemCheckedNotifier {
        public final FilePickerDialog pickerDialog;

        ItemCheckedNotifier(FilePickerDialog dialog) {
            this.pickerDialog = dialog;
        }
    }

    public final ArrayList<FileListItem> items;
    public final DialogProperties properties;
    public final ItemCheckedNotifier notifyItemChecked;

    public FileListAdapter(ArrayList<FileListItem> items, FilePickerDialog dialog, DialogProperties properties) {
        this.items = items;
        this.properties = properties;
        this.notifyItemChecked = new ItemCheckedNotifier(dialog);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public FileListItem getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The cast relies on recycled views coming from this method, whose rows are all
        // LinearLayouts.
        LinearLayout row = (LinearLayout) convertView;
        if (row == null) {
            row = new LinearLayout(parent.getContext());
            row.setPadding(24, 8, 24, 8);
            row.addView(new CheckBox(parent.getContext()));
            row.addView(new TextView(parent.getContext()));
        }
        FileListItem item = items.get(position);
        CheckBox checkBox = (CheckBox) row.getChildAt(0);
        ((TextView) row.getChildAt(1)).setText(item.filename);
        // Type 2 accepts both kinds; otherwise item.directory must equal (selection_type == 1), so
        // type 0 allows only files and type 1 only folders. The ".." row is never selectable.
        boolean selectable = !item.filename.equals("..") && (properties.selection_type == 2 || (properties.selection_type == 1) == item.directory);
        // The old listener is detached before setChecked; otherwise, restoring the state of a
        // recycled row would fire the previous item's listener and mark or unmark the wrong entry.
        checkBox.setOnCheckedChangeListener(null);
        checkBox.setChecked(MarkedItemList.ourInstance.containsKey(item.location));
        // INVISIBLE rather than GONE keeps the checkbox's space, so names stay aligned across
        // rows.
        checkBox.setVisibility(selectable ? View.VISIBLE : View.INVISIBLE);
        checkBox.setOnCheckedChangeListener(new SelectionCheckListener(this, 1, item));
        return row;
    }
}
