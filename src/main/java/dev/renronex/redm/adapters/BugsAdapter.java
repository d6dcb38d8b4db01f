/*
 * Binds the shared bugs list into RecyclerView rows, each showing a status icon, the date, the
 * exception text and a checkbox. Checking or unchecking a row adds or removes that bug in the
 * static selectedItems list, so every adapter instance shares one selection. When dialogView is
 * set, each change also refreshes the dialog's title count and the dimming of its delete and copy
 * buttons. onViewAttachedToWindow sets each checkbox from selectedItems, and that call runs
 * through the listener installed during bind.
 */
package dev.renronex.redm.adapters;

import dev.renronex.redm.helpers.Helpers;
import static dev.renronex.redm.manager.ImprovedFolderManager.bugs;
import static dev.renronex.redm.helpers.Helpers.setText;
import static dev.renronex.redm.helpers.Helpers.colorizeDrawable;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import dev.renronex.redm.R;
import dev.renronex.redm.manager.models.BugInfo;

import java.util.ArrayList;

public final class BugsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public final AppCompatActivity context;
    /**
     * Static, so the selection is shared by all BugsAdapter instances and survives the adapter
     * being recreated; contains and remove match entries by BugInfo equality.
     */
    public static final ArrayList<BugInfo> selectedItems = new ArrayList<>();
    /**
     * While null, checkbox changes update only selectedItems and leave the dialog alone.
     */
    public View dialogView = null;

    public BugsAdapter(AppCompatActivity context) {
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return bugs.size();
    }

    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, @SuppressLint("RecyclerView") int position) {
        final ViewHolder bugHolder = (ViewHolder) holder;
        final BugInfo bugInfo = bugs.get(position);

        // Status ordinal: 0 unknown, 1 unreported, 2 reported
        switch (bugInfo.status - 1) {
            case 0 ->
                bugHolder.bugIcon.setImageDrawable(colorizeDrawable(context, R.drawable.unknown_bug_icon_small, R.color.divider_color));
            case 1 ->
                bugHolder.bugIcon.setImageDrawable(colorizeDrawable(context, R.drawable.unreported_bug_icon_small, R.color.divider_color));
            case 2 ->
                bugHolder.bugIcon.setImageDrawable(colorizeDrawable(context, R.drawable.reported_bug_icon_small, R.color.divider_color));
        }

        bugHolder.bugDate.setText(bugInfo.date);
        bugHolder.bugException.setText(bugInfo.exception);

        final BugsAdapterClickListener onClickListener =
            new BugsAdapterClickListener(8, bugHolder);

        bugHolder.itemView.setOnClickListener(onClickListener);

        // The listener is replaced on every bind and reads getAdapterPosition when it fires rather
        // than capturing position, so it acts on the bug the row shows at that moment.
        bugHolder.bugCheckBox.setOnCheckedChangeListener((checkBox, checked) -> {
            if (checked) {
                // A bug that is already selected, as when onViewAttachedToWindow restores its
                // checkbox, is not added a second time.
                if (selectedItems.contains(bugs.get(bugHolder.getAdapterPosition()))) return;
                selectedItems.add(bugs.get(bugHolder.getAdapterPosition()));
            } else {
                // remove(Object) drops the first equal entry and does nothing if the bug was not
                // selected.
                selectedItems.remove(bugs.get(bugHolder.getAdapterPosition()));
            }

            if (dialogView != null) {
                final ArrayList<BugInfo> localSelectedItems = selectedItems;
                // dialogView is taken to be the dialog's root view; the title and buttons are looked up
                // from it.
                final View itemView = dialogView;

                final TextView bugsTextView = itemView.findViewById(R.id.dialog_top_bar_title);
                // With two bugs checked, for example, the title reads "2 selected...".
                setText(bugsTextView, localSelectedItems.size() + " selected...");
                if (localSelectedItems.isEmpty()) {
                    itemView.findViewById(R.id.delete_bugs_button).setAlpha(0.5f);
                } else {
                    itemView.findViewById(R.id.delete_bugs_button).setAlpha(1f);
                }

                // Copy looks active only with exactly one bug selected; zero or two or more dim it
                // to half alpha. Here the buttons are only dimmed, not disabled.
                if (localSelectedItems.size() != 1) {
                    itemView.findViewById(R.id.copy_to_clipboard_button).setAlpha(0.5f);
                } else {
                    itemView.findViewById(R.id.copy_to_clipboard_button).setAlpha(1f);
                }
            }
        });
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull final ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row to the parent itself.
        return new ViewHolder(LayoutInflater.from(parent.getContext())
            .inflate(R.layout.item_bug_list, parent, false));
    }

    /**
     * The checkbox state is restored on attach rather than on bind; setChecked fires the listener
     * set in bind, which leaves a bug that is already selected as it is.
     */
    @Override
    public void onViewAttachedToWindow(@NonNull final RecyclerView.ViewHolder holder) {
        final ViewHolder bugHolder = (ViewHolder) holder;
        final BugInfo bugInfo = bugs.get(bugHolder.getAdapterPosition());
        final boolean checked = selectedItems.contains(bugInfo);

        bugHolder.bugCheckBox.setChecked(checked);
    }

    /**
     * Caches the four child views of item_bug_list once, so binding does no further lookups.
     */
    public static final class ViewHolder extends RecyclerView.ViewHolder {
        public final com.google.android.material.checkbox.MaterialCheckBox bugCheckBox;
        public final android.widget.TextView bugDate;
        public final android.widget.TextView bugException;
        public final com.google.android.material.imageview.ShapeableImageView bugIcon;

        public ViewHolder(android.view.View view) {
            super(view);

            bugCheckBox = ((com.google.android.material.checkbox.MaterialCheckBox) view.findViewById(dev.renronex.redm.R.id.bug_checkbox));
            bugDate = ((android.widget.TextView) view.findViewById(dev.renronex.redm.R.id.bug_date));
            bugException = ((android.widget.TextView) view.findViewById(dev.renronex.redm.R.id.bug_exception));
            bugIcon = ((com.google.android.material.imageview.ShapeableImageView) view.findViewById(dev.renronex.redm.R.id.bug_icon));
        }
    }
}
