package dev.renronex.redm.adapters;

/**
 * Holds the row views of item_bug_list; they are looked up once per inflated view, not on every
 * bind.
 */
public final class BugsAdapter$ViewHolder extends androidx.recyclerview.widget.RecyclerView$ViewHolder {
    public final com.google.android.material.checkbox.MaterialCheckBox bugCheckBox;
    public final android.widget.TextView bugDate;
    public final android.widget.TextView bugException;
    public final com.google.android.material.imageview.ShapeableImageView bugIcon;

    public BugsAdapter$ViewHolder(android.view.View view) {
        super(view);

        bugCheckBox = ((com.google.android.material.checkbox.MaterialCheckBox) view.findViewById(dev.renronex.redm.R.id.bug_checkbox));
        bugDate = ((android.widget.TextView) view.findViewById(dev.renronex.redm.R.id.bug_date));
        bugException = ((android.widget.TextView) view.findViewById(dev.renronex.redm.R.id.bug_exception));
        bugIcon = ((com.google.android.material.imageview.ShapeableImageView) view.findViewById(dev.renronex.redm.R.id.bug_icon));
    }
}
