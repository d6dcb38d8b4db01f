/*
 * Dialog that shows one folder at a time and lets the user mark entries, with its list and buttons
 * built in code. show clears the shared MarkedItemList and loads the start folder; tapping a
 * folder row loads that folder into the same items list the adapter reads. The select button
 * starts disabled and hands the map's keys to callbacks, and any dismissal replaces the map with
 * an empty one.
 */
package dev.renronex.filepicker.view;

import android.app.Dialog;
import android.content.Context;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import dev.renronex.filepicker.controller.DialogSelectionListener;
import dev.renronex.filepicker.controller.adapters.FileListAdapter;
import dev.renronex.filepicker.model.DialogProperties;
import dev.renronex.filepicker.model.FileListItem;
import dev.renronex.filepicker.model.MarkedItemList;
import dev.renronex.redm.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;

/**
 * A dialog that browses folders from properties.offset and returns the marked paths to callbacks.
 */
public class FilePickerDialog extends Dialog {
    public final Context context;
    public final DialogProperties properties;
    public DialogSelectionListener callbacks;
    public String positiveBtnNameStr;
    public final Button select;
    public final FileListAdapter mFileListAdapter;
    /**
     * Shared with mFileListAdapter by reference, so load edits it in place and then only needs
     * notifyDataSetChanged.
     */
    private final ArrayList<FileListItem> items = new ArrayList<>();

    public FilePickerDialog(Context context, DialogProperties properties) {
        super(context);
        this.context = context;
        this.properties = properties;
        mFileListAdapter = new FileListAdapter(items, this, properties);
        ListView list = new ListView(context);
        list.setAdapter(mFileListAdapter);
        list.setOnItemClickListener((parent, view, position, id) -> {
            FileListItem item = items.get(position);
            // File rows ignore taps. The ".." row is a folder entry whose location is the parent
            // path, so tapping it moves up.
            if (item.directory) load(new File(item.location));
        });
        Button cancel = new Button(context);
        cancel.setText(android.R.string.cancel);
        cancel.setOnClickListener(v -> dismiss());
        select = new Button(context);
        positiveBtnNameStr = context.getString(R.string.choose_button_label);
        select.setText(positiveBtnNameStr);
        select.setEnabled(false);
        select.setOnClickListener(v -> {
            if (callbacks != null) callbacks.onSelectedFilePaths(MarkedItemList.ourInstance.keySet().toArray(new String[0]));
            dismiss();
        });
        LinearLayout buttons = new LinearLayout(context);
        buttons.addView(cancel);
        buttons.addView(select);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        // Height 0 with weight 1 gives the list whatever space the button row leaves.
        layout.addView(list, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
        layout.addView(buttons);
        setContentView(layout);
        setOnDismissListener(d -> MarkedItemList.ourInstance = new HashMap<>());
    }

    @Override
    public void show() {
        MarkedItemList.ourInstance = new HashMap<>();
        // An unreadable offset falls back to error_dir as the first folder shown.
        load(properties.offset.canRead() ? properties.offset : properties.error_dir);
        super.show();
    }

    private void load(File dir) {
        items.clear();
        // No parent row is added at the configured root or at a path with no parent, so browsing
        // cannot climb above either.
        if (!dir.equals(properties.root) && dir.getParentFile() != null) items.add(new FileListItem(dir.getParent(), "..", true));
        File[] files = dir.listFiles();
        // listFiles returns null when the folder cannot be listed; the list then holds only the
        // parent row, if there is one.
        if (files != null) {
            Arrays.sort(files);
            for (File file : files) {
                String name = file.getName().toLowerCase(Locale.ROOT);
                // Compares the lower-cased text after the last dot, so entries must be lower-case
                // and dotless. "Photo.JPG" gives "jpg"; a name without a dot is compared whole.
                // Folders always pass.
                boolean allowed = file.isDirectory() || properties.extensions == null
                        || Arrays.asList(properties.extensions).contains(name.substring(name.lastIndexOf('.') + 1));
                if (allowed && file.canRead()) items.add(new FileListItem(file.getAbsolutePath(), file.getName(), file.isDirectory()));
            }
        }
        mFileListAdapter.notifyDataSetChanged();
    }
}
