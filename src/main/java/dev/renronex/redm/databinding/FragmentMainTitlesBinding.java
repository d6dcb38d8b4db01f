/*
 * Holds the views of the title preview card and the title list as public final fields. The caller
 * finds the views and passes them to the constructor, which only assigns them. Nothing here
 * inflates a layout or looks a view up, so each field is exactly what was passed, null included.
 * There is no getRoot, so the caller keeps its own reference to the root.
 */
package dev.renronex.redm.databinding;

import android.widget.ImageView;
import android.widget.Space;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.imageview.ShapeableImageView;
import com.google.android.material.textview.MaterialTextView;

/**
 * Views of fragment_main_titles: the title preview card with its management panel, and the list.
 */
public final class FragmentMainTitlesBinding {
  public final MaterialTextView titlesCardInstructionText;
  public final MaterialCardView titlesCardContainer;
  public final MaterialButton titlesCardPanelEdit;
  public final MaterialButton titlesCardPanelEditIcon;
  /**
   * The card's preview area, a ConstraintLayout, as opposed to the management panel declared
   * below.
   */
  public final ConstraintLayout titlesCardPreview;
  public final MaterialTextView titlesCardLink;
  public final MaterialTextView titlesCardName;
  public final ImageView titlesCardInstructionIcon;
  public final MaterialButton titlesCardPanelOpenLink;
  public final MaterialTextView titlesCardProgress;
  public final Space titlesCardSpace;
  public final RecyclerView titlesList;
  /**
   * The management panel, the second ConstraintLayout among the arguments; it is easy to mix up
   * with titlesCardPreview.
   */
  public final ConstraintLayout titlesCardManagementPanel;
  public final ShapeableImageView titlesCardBigIcon;
  public final MaterialButton titlesCardPanelDelete;

  /**
   * The arguments run in alphabetical order after layout, not in the order the fields are
   * declared. Several arguments share a type: four MaterialButtons, four MaterialTextViews and
   * three ConstraintLayouts, counting layout. Swapping two of the same type still compiles and
   * quietly binds the wrong view, so match each argument by name when you call this.
   */
  public FragmentMainTitlesBinding(ConstraintLayout layout,
      ShapeableImageView titlesCardBigIcon, MaterialCardView titlesCardContainer,
      ImageView titlesCardInstructionIcon, MaterialTextView titlesCardInstructionText,
      MaterialTextView titlesCardLink,
      ConstraintLayout titlesCardManagementPanel,
      MaterialTextView titlesCardName, MaterialButton titlesCardPanelDelete,
      MaterialButton titlesCardPanelEdit, MaterialButton titlesCardPanelEditIcon,
      MaterialButton titlesCardPanelOpenLink,
      ConstraintLayout titlesCardPreview,
      MaterialTextView titlesCardProgress, Space titlesCardSpace, RecyclerView titlesList) {
    this.titlesCardBigIcon = titlesCardBigIcon;
    this.titlesCardContainer = titlesCardContainer;
    this.titlesCardInstructionIcon = titlesCardInstructionIcon;
    this.titlesCardInstructionText = titlesCardInstructionText;
    this.titlesCardLink = titlesCardLink;
    this.titlesCardManagementPanel = titlesCardManagementPanel;
    this.titlesCardName = titlesCardName;
    this.titlesCardPanelDelete = titlesCardPanelDelete;
    this.titlesCardPanelEdit = titlesCardPanelEdit;
    this.titlesCardPanelEditIcon = titlesCardPanelEditIcon;
    this.titlesCardPanelOpenLink = titlesCardPanelOpenLink;
    this.titlesCardPreview = titlesCardPreview;
    this.titlesCardProgress = titlesCardProgress;
    this.titlesCardSpace = titlesCardSpace;
    this.titlesList = titlesList;
  }
}
