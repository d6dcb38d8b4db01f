/*
 * Wraps one title list row: the card, checkbox, icon, name and original-name texts, and the
 * progress text and bar. inflate inflates item_title_list and passes the root to bind, which wraps
 * any given view in a new binding and repeats the lookups.
 */
package dev.renronex.redm.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.material.card.MaterialCardView;
import com.google.android.material.checkbox.MaterialCheckBox;
import com.google.android.material.imageview.ShapeableImageView;
import com.google.android.material.progressindicator.LinearProgressIndicator;

import dev.renronex.redm.R;

public final class ItemTitleListBinding {
  private final View rootView;
  public final MaterialCardView titleCard;
  public final MaterialCheckBox titleCheckbox;
  public final ShapeableImageView titleIcon;
  public final TextView titleName;
  public final TextView titleOriginalName;
  public final TextView titleProgress;
  public final LinearProgressIndicator titleProgressPerc;

  /**
   * Every field comes from findViewById under rootView; an id that is missing leaves a null field.
   */
  private ItemTitleListBinding(View rootView) {
    this.rootView = rootView;
    titleCard = rootView.findViewById(R.id.title_card);
    titleCheckbox = rootView.findViewById(R.id.title_checkbox);
    titleIcon = rootView.findViewById(R.id.title_icon);
    titleName = rootView.findViewById(R.id.title_name);
    titleOriginalName = rootView.findViewById(R.id.title_original_name);
    titleProgress = rootView.findViewById(R.id.title_progress);
    titleProgressPerc = rootView.findViewById(R.id.title_progress_perc);
  }

  public View getRoot() {
    return rootView;
  }

  /**
   * With attach true and a parent given, inflate returns the parent, so the lookups and getRoot
   * would act on the parent instead of the new row.
   */
  public static ItemTitleListBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attach) {
    return bind(inflater.inflate(R.layout.item_title_list, parent, attach));
  }

  public static ItemTitleListBinding bind(View view) {
    return new ItemTitleListBinding(view);
  }
}
