package dev.renronex.redm.databinding;

import android.widget.Button;
import android.widget.ImageView;
import android.widget.Space;

import androidx.appcompat.widget.TooltipPopup;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.imageview.ShapeableImageView;
import com.google.android.material.textview.MaterialTextView;

import dev.renronex.redm.views.badges.BadgeView;

/**
 * Slots are typed Object because one constructor fills them with buffers and the other two with
 * views of different layouts.
 */
public final class FragmentMainHomeBinding {
  public final Object andTitle;

  public final Object instructionsCard;

  public final Object instructionsSecondCard;

  public final Object instructionsSecondCardBackButton;

  public final Object instructionsSecondCardBadge;

  public final Object instructionsSecondCardButtonsPages;

  public final Object instructionsSecondCardDesc;

  public final Object instructionsSecondCardIcon;

  public final Object instructionsSecondCardNextButton;

  public final Object instructionsSecondCardTitle;

  public final Object lastChapter;

  public Object lastTitle;

  public final Object latestChapterInfoCardContent;

  public final Object latestChapterInfoCardEmptyText;

  public final Object latestChapterInfoCardTitle;

  // Allocates the working buffers; the last one holds sizeFactor * 100000 bytes.
  public FragmentMainHomeBinding(int sizeFactor) {
    // Sizes are fixed: 256-entry tables, 18002-byte arrays, six rows of 258 and a 257-entry int
    // array. Code that reads them by index relies on these lengths.
    andTitle = new boolean[256];
    instructionsSecondCardButtonsPages = new byte[256];
    instructionsSecondCardDesc = new byte[18002];
    instructionsSecondCardTitle = new byte[18002];
    latestChapterInfoCardEmptyText = new int[256];
    latestChapterInfoCardTitle = new int[6][258];
    instructionsCard = new int[6][258];
    instructionsSecondCard = new int[6][258];
    instructionsSecondCardBackButton = new int[6];
    instructionsSecondCardNextButton = new int[257];
    instructionsSecondCardBadge = new char[256];
    instructionsSecondCardIcon = new char[6][258];
    lastChapter = new byte[6];
    // For example, sizeFactor 9 gives 900000 bytes. Zero gives an empty array, a negative value
    // throws NegativeArraySizeException, and values above 21474 overflow int.
    latestChapterInfoCardContent = new byte[sizeFactor * 100000];
  }

  /**
   * Home screen layout; the layout argument is not kept. lastTitle is the only non-final slot,
   * which lets it be reassigned after construction.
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
      ItemChapterListBinding lastChapter, TooltipPopup lastTitle,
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
   * A second layout reuses the same slots for unrelated views, in a different argument order.
   * latestChapterInfoCardEmptyText gets an image and latestChapterInfoCardTitle gets a button, so
   * code reading a slot must know which constructor filled it.
   */
  public FragmentMainHomeBinding(ConstraintLayout layout,
      ShapeableImageView latestChapterInfoCardEmptyText, MaterialCardView instructionsCard,
      ImageView instructionsSecondCardIcon, MaterialTextView andTitle,
      MaterialTextView instructionsSecondCardButtonsPages,
      ConstraintLayout latestChapterInfoCardContent,
      MaterialTextView instructionsSecondCardDesc, MaterialButton latestChapterInfoCardTitle,
      MaterialButton instructionsSecondCard, MaterialButton instructionsSecondCardBackButton,
      MaterialButton instructionsSecondCardNextButton,
      ConstraintLayout instructionsSecondCardBadge,
      MaterialTextView instructionsSecondCardTitle, Space lastChapter, RecyclerView lastTitle) {
    this.latestChapterInfoCardEmptyText = latestChapterInfoCardEmptyText;
    this.instructionsCard = instructionsCard;
    this.instructionsSecondCardIcon = instructionsSecondCardIcon;
    this.andTitle = andTitle;
    this.instructionsSecondCardButtonsPages = instructionsSecondCardButtonsPages;
    this.latestChapterInfoCardContent = latestChapterInfoCardContent;
    this.instructionsSecondCardDesc = instructionsSecondCardDesc;
    this.latestChapterInfoCardTitle = latestChapterInfoCardTitle;
    this.instructionsSecondCard = instructionsSecondCard;
    this.instructionsSecondCardBackButton = instructionsSecondCardBackButton;
    this.instructionsSecondCardNextButton = instructionsSecondCardNextButton;
    this.instructionsSecondCardBadge = instructionsSecondCardBadge;
    this.instructionsSecondCardTitle = instructionsSecondCardTitle;
    this.lastChapter = lastChapter;
    this.lastTitle = lastTitle;
  }
}
