/*
 * Wraps one chapter list row. inflate inflates item_chapter_list and passes the result to bind.
 * bind also accepts a view that already exists, and each call builds a new binding that repeats
 * the lookups. The private constructor finds the card, checkbox, icon, name and title-name texts,
 * the progress text and bar, and the storage image by id under the root.
 */
package dev.renronex.redm.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.material.card.MaterialCardView;
import com.google.android.material.checkbox.MaterialCheckBox;
import com.google.android.material.imageview.ShapeableImageView;
import com.google.android.material.progressindicator.LinearProgressIndicator;

import dev.renronex.redm.R;

public final class ItemChapterListBinding {
  private final View rootView;
  public final MaterialCardView chapterCard;
  public final MaterialCheckBox chapterCheckbox;
  public final ShapeableImageView chapterIcon;
  public final TextView chapterName;
  public final TextView chapterProgress;
  public final LinearProgressIndicator chapterProgressPerc;
  public final ImageView chapterStorageIv;
  public final TextView chapterTitleName;

  /**
   * The lookups go through findViewById on the root, so an id the view doesn't contain leaves that
   * field null rather than failing here.
   */
  private ItemChapterListBinding(View rootView) {
    this.rootView = rootView;
    chapterCard = rootView.findViewById(R.id.chapter_card);
    chapterCheckbox = rootView.findViewById(R.id.chapter_checkbox);
    chapterIcon = rootView.findViewById(R.id.chapter_icon);
    chapterName = rootView.findViewById(R.id.chapter_name);
    chapterProgress = rootView.findViewById(R.id.chapter_progress);
    chapterProgressPerc = rootView.findViewById(R.id.chapter_progress_perc);
    chapterStorageIv = rootView.findViewById(R.id.chapter_storage_iv);
    chapterTitleName = rootView.findViewById(R.id.chapter_title_name);
  }

  public View getRoot() {
    return rootView;
  }

  /**
   * With attach true and a non-null parent, LayoutInflater returns the parent. bind would then
   * search the parent's whole tree, and getRoot would return the parent rather than the row.
   */
  public static ItemChapterListBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attach) {
    return bind(inflater.inflate(R.layout.item_chapter_list, parent, attach));
  }

  public static ItemChapterListBinding bind(View view) {
    return new ItemChapterListBinding(view);
  }
}
