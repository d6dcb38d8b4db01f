/*
 * Inflates the chapters fragment layout and keeps a reference to each of its named views. These
 * are a list plus the parts of a chapters card, such as its icons, texts, preview area and a
 * management panel with edit and delete buttons. inflate does the whole job in one step, finding
 * each view by ID and passing the views by position to the constructor.
 */
package dev.renronex.redm.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Space;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.imageview.ShapeableImageView;
import com.google.android.material.textview.MaterialTextView;

import dev.renronex.redm.R;

public final class FragmentMainChaptersBinding {
  /**
   * Private, unlike the view fields; callers reach it only through getRoot.
   */
  private final ConstraintLayout rootView;

  public final ShapeableImageView chaptersCardBigIcon;

  public final MaterialCardView chaptersCardContainer;

  public final ImageView chaptersCardInstructionIcon;

  public final MaterialTextView chaptersCardInstructionText;

  public final MaterialTextView chaptersCardName;

  public final MaterialTextView chaptersCardProgress;

  public final ConstraintLayout chaptersCardManagementPanel;

  public final ConstraintLayout chaptersCardPreview;

  public final MaterialButton chaptersCardPanelDelete;

  public final MaterialButton chaptersCardPanelEdit;

  public final Space chaptersCardSpace;

  public final RecyclerView chaptersRv;

  /**
   * Parameters follow alphabetical ID order, not field order. Several share a type (three
   * MaterialTextView, two inner ConstraintLayout, two MaterialButton), so a swapped argument
   * compiles yet binds the wrong view.
   */
  public FragmentMainChaptersBinding(ConstraintLayout layout,
      ShapeableImageView chaptersCardBigIcon,
      MaterialCardView chaptersCardContainer,
      ImageView chaptersCardInstructionIcon,
      MaterialTextView chaptersCardInstructionText,
      ConstraintLayout chaptersCardManagementPanel,
      MaterialTextView chaptersCardName, MaterialButton chaptersCardPanelDelete,
      MaterialButton chaptersCardPanelEdit, ConstraintLayout chaptersCardPreview,
      MaterialTextView chaptersCardProgress, Space chaptersCardSpace,
      RecyclerView chaptersRv) {
    this.rootView = layout;
    this.chaptersCardBigIcon = chaptersCardBigIcon;
    this.chaptersCardContainer = chaptersCardContainer;
    this.chaptersCardInstructionIcon = chaptersCardInstructionIcon;
    this.chaptersCardInstructionText = chaptersCardInstructionText;
    this.chaptersCardManagementPanel = chaptersCardManagementPanel;
    this.chaptersCardName = chaptersCardName;
    this.chaptersCardPanelDelete = chaptersCardPanelDelete;
    this.chaptersCardPanelEdit = chaptersCardPanelEdit;
    this.chaptersCardPreview = chaptersCardPreview;
    this.chaptersCardProgress = chaptersCardProgress;
    this.chaptersCardSpace = chaptersCardSpace;
    this.chaptersRv = chaptersRv;
  }

  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * With attach true and a non-null parent, the inflater returns the parent instead of the layout
   * root. The cast below then needs the parent to be a ConstraintLayout, and the lookups search
   * the whole parent.
   */
  public static FragmentMainChaptersBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attach) {
    View v = inflater.inflate(R.layout.fragment_main_chapters, parent, attach);
    // Arguments must stay in the constructor's order; an ID missing from the layout yields a null
    // field rather than an error.
    return new FragmentMainChaptersBinding((ConstraintLayout) v, v.findViewById(R.id.chapters_card_big_icon),
        v.findViewById(R.id.chapters_card_container), v.findViewById(R.id.chapters_card_instruction_icon),
        v.findViewById(R.id.chapters_card_instruction_text), v.findViewById(R.id.chapters_card_management_panel),
        v.findViewById(R.id.chapters_card_name), v.findViewById(R.id.chapters_card_panel_delete),
        v.findViewById(R.id.chapters_card_panel_edit), v.findViewById(R.id.chapters_card_preview),
        v.findViewById(R.id.chapters_card_progress), v.findViewById(R.id.chapters_card_space), v.findViewById(R.id.chapters_rv));
  }
}
