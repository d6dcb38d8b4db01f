package dev.renronex.redm.databinding;

import android.widget.ImageView;
import android.widget.Space;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.imageview.ShapeableImageView;
import com.google.android.material.textview.MaterialTextView;

public final class FragmentMainTitlesBinding {
  public final MaterialTextView andTitle;
  public final MaterialCardView instructionsCard;
  public final MaterialButton instructionsSecondCard;
  public final MaterialButton instructionsSecondCardBackButton;
  public final ConstraintLayout instructionsSecondCardBadge;
  public final MaterialTextView instructionsSecondCardButtonsPages;
  public final MaterialTextView instructionsSecondCardDesc;
  public final ImageView instructionsSecondCardIcon;
  public final MaterialButton instructionsSecondCardNextButton;
  public final MaterialTextView instructionsSecondCardTitle;
  public final Space lastChapter;
  public final RecyclerView lastTitle;
  public final ConstraintLayout latestChapterInfoCardContent;
  public final ShapeableImageView latestChapterInfoCardEmptyText;
  public final MaterialButton latestChapterInfoCardTitle;

  public FragmentMainTitlesBinding(ConstraintLayout layout,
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
