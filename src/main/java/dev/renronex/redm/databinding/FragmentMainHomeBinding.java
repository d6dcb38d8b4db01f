/*
 * Collects references to the views of an already inflated home fragment tree. These are an
 * and_title text, two instruction cards (the second with back and next buttons, a badge, texts and
 * an icon) and a latest-chapter info card. The last chapter and last title rows are included
 * layouts, so bind builds their own binding objects from their root views rather than storing the
 * raw views. No inflate or getRoot is offered, so the caller owns the tree and its root.
 */
package dev.renronex.redm.databinding;

import android.widget.Button;
import android.widget.ImageView;

import android.view.View;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.material.card.MaterialCardView;
import com.google.android.material.textview.MaterialTextView;

import dev.renronex.redm.R;
import dev.renronex.redm.views.badges.BadgeView;

public final class FragmentMainHomeBinding {
  public final MaterialTextView andTitle;

  public final MaterialCardView instructionsCard;

  public final MaterialCardView instructionsSecondCard;

  public final Button instructionsSecondCardBackButton;

  public final BadgeView instructionsSecondCardBadge;

  public final MaterialTextView instructionsSecondCardButtonsPages;

  public final MaterialTextView instructionsSecondCardDesc;

  public final ImageView instructionsSecondCardIcon;

  public final Button instructionsSecondCardNextButton;

  public final MaterialTextView instructionsSecondCardTitle;

  /**
   * Nested binding from ItemChapterListBinding.bind, fixed once built.
   */
  public final ItemChapterListBinding lastChapter;

  /**
   * The only non-final field, so code holding this binding can swap in another title row binding
   * after construction.
   */
  public ItemTitleListBinding lastTitle;

  public final ConstraintLayout latestChapterInfoCardContent;

  public final MaterialTextView latestChapterInfoCardEmptyText;

  public final MaterialTextView latestChapterInfoCardTitle;

  /**
   * Parameter order matches the field declarations. Many parameters share a type (six
   * MaterialTextView, two Button, two MaterialCardView), so a swapped argument still compiles but
   * binds the wrong view.
   */
  public FragmentMainHomeBinding(ConstraintLayout layout,
      MaterialTextView andTitle, MaterialCardView instructionsCard,
      MaterialCardView instructionsSecondCard,
      Button instructionsSecondCardBackButton,
      BadgeView instructionsSecondCardBadge,
      MaterialTextView instructionsSecondCardButtonsPages,
      MaterialTextView instructionsSecondCardDesc,
      ImageView instructionsSecondCardIcon,
      Button instructionsSecondCardNextButton,
      MaterialTextView instructionsSecondCardTitle,
      ItemChapterListBinding lastChapter, ItemTitleListBinding lastTitle,
      ConstraintLayout latestChapterInfoCardContent,
      MaterialTextView latestChapterInfoCardEmptyText,
      MaterialTextView latestChapterInfoCardTitle) {
    this.andTitle = andTitle;
    this.instructionsCard = instructionsCard;
    this.instructionsSecondCard = instructionsSecondCard;
    this.instructionsSecondCardBackButton = instructionsSecondCardBackButton;
    this.instructionsSecondCardBadge = instructionsSecondCardBadge;
    this.instructionsSecondCardButtonsPages = instructionsSecondCardButtonsPages;
    this.instructionsSecondCardDesc = instructionsSecondCardDesc;
    this.instructionsSecondCardIcon = instructionsSecondCardIcon;
    this.instructionsSecondCardNextButton = instructionsSecondCardNextButton;
    this.instructionsSecondCardTitle = instructionsSecondCardTitle;
    this.lastChapter = lastChapter;
    this.lastTitle = lastTitle;
    this.latestChapterInfoCardContent = latestChapterInfoCardContent;
    this.latestChapterInfoCardEmptyText = latestChapterInfoCardEmptyText;
    this.latestChapterInfoCardTitle = latestChapterInfoCardTitle;
  }

  /**
   * The root passed in must be a ConstraintLayout or the cast throws. Each ID is searched under v,
   * so a view missing from the tree gives a null field. The two nested rows are bound before the
   * constructor runs, in argument order.
   */
  public static FragmentMainHomeBinding bind(View v) {
    return new FragmentMainHomeBinding((ConstraintLayout) v, v.findViewById(R.id.and_title), v.findViewById(R.id.instructions_card),
        v.findViewById(R.id.instructions_second_card), v.findViewById(R.id.instructions_second_card_back_button),
        v.findViewById(R.id.instructions_second_card_badge), v.findViewById(R.id.instructions_second_card_buttons_pages),
        v.findViewById(R.id.instructions_second_card_desc), v.findViewById(R.id.instructions_second_card_icon),
        v.findViewById(R.id.instructions_second_card_next_button), v.findViewById(R.id.instructions_second_card_title),
        ItemChapterListBinding.bind(v.findViewById(R.id.last_chapter)), ItemTitleListBinding.bind(v.findViewById(R.id.last_title)),
        v.findViewById(R.id.latest_chapter_info_card_content), v.findViewById(R.id.latest_chapter_info_card_empty_text),
        v.findViewById(R.id.latest_chapter_info_card_title));
  }
}
