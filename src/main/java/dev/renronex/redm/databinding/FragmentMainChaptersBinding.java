package dev.renronex.redm.databinding;

import android.widget.ImageView;
import android.widget.Space;

import androidx.activity.EdgeToEdgeBase;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.github.junrar.io.Raw;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.imageview.ShapeableImageView;
import com.google.android.material.shape.AbsoluteCornerSize;
import com.google.android.material.shape.CutCornerTreatment;
import com.google.android.material.shape.RoundedCornerTreatment;
import com.google.android.material.shape.ShapeAppearanceModel;
import com.google.android.material.textview.MaterialTextView;

/**
 * Fields are Object because the same slots serve two roles: corner treatments, corner sizes and
 * edge treatments of a shape model, or the chapters card views.
 */
public final class FragmentMainChaptersBinding {
  public Object chaptersCardBigIcon;

  public Object chaptersCardContainer;

  public Object chaptersCardInstructionIcon;

  public Object chaptersCardInstructionText;

  public Object chaptersCardName;

  public Object chaptersCardProgress;

  public Object chaptersCardManagementPanel;

  public Object chaptersCardPreview;

  public Object chaptersCardPanelDelete;

  public Object chaptersCardPanelEdit;

  public Object chaptersCardSpace;

  public Object chaptersRv;

  /**
   * Defaults: rounded corners, zero corner size and an EdgeToEdgeBase(1) per edge, in the order
   * top-left, top-right, bottom-right, bottom-left and top, right, bottom, left.
   */
  public FragmentMainChaptersBinding() {
    chaptersCardBigIcon = new RoundedCornerTreatment();
    chaptersCardContainer = new RoundedCornerTreatment();
    chaptersCardInstructionIcon = new RoundedCornerTreatment();
    chaptersCardInstructionText = new RoundedCornerTreatment();
    chaptersCardName = new AbsoluteCornerSize(0.0F);
    chaptersCardProgress = new AbsoluteCornerSize(0.0F);
    chaptersCardManagementPanel = new AbsoluteCornerSize(0.0F);
    chaptersCardPreview = new AbsoluteCornerSize(0.0F);
    chaptersCardPanelDelete = new EdgeToEdgeBase(1);
    chaptersCardPanelEdit = new EdgeToEdgeBase(1);
    chaptersCardSpace = new EdgeToEdgeBase(1);
    chaptersRv = new EdgeToEdgeBase(1);
  }

  // Has no effect for either treatment type.
  public static void compatCornerTreatmentSize(Raw raw) {
    if (raw instanceof RoundedCornerTreatment) {
      ((RoundedCornerTreatment) raw).getClass();
      return;
    }
    if (raw instanceof CutCornerTreatment) {
      ((CutCornerTreatment) raw).getClass();
    }
  }

  /**
   * Replaces only the four corner size slots with the same absolute size; corner and edge
   * treatments stay as they are.
   */
  public void setAllCornerSizes(float size) {
    chaptersCardName = new AbsoluteCornerSize(size);
    chaptersCardProgress = new AbsoluteCornerSize(size);
    chaptersCardManagementPanel = new AbsoluteCornerSize(size);
    chaptersCardPreview = new AbsoluteCornerSize(size);
  }

  // Starts from the defaults, then copies corners, corner sizes and edges from the model.
  public FragmentMainChaptersBinding(ShapeAppearanceModel model) {
    chaptersCardBigIcon = new RoundedCornerTreatment();
    chaptersCardContainer = new RoundedCornerTreatment();
    chaptersCardInstructionIcon = new RoundedCornerTreatment();
    chaptersCardInstructionText = new RoundedCornerTreatment();
    chaptersCardName = new AbsoluteCornerSize(0.0F);
    chaptersCardProgress = new AbsoluteCornerSize(0.0F);
    chaptersCardManagementPanel = new AbsoluteCornerSize(0.0F);
    chaptersCardPreview = new AbsoluteCornerSize(0.0F);
    chaptersCardPanelDelete = new EdgeToEdgeBase(1);
    chaptersCardPanelEdit = new EdgeToEdgeBase(1);
    chaptersCardSpace = new EdgeToEdgeBase(1);
    chaptersRv = new EdgeToEdgeBase(1);
    // The model values overwrite every default just set, so the defaults matter only if a model
    // field is null.
    chaptersCardBigIcon = model.topLeftCorner;
    chaptersCardContainer = model.topRightCorner;
    chaptersCardInstructionIcon = model.bottomRightCorner;
    chaptersCardInstructionText = model.bottomLeftCorner;
    chaptersCardName = model.topLeftCornerSize;
    chaptersCardProgress = model.topRightCornerSize;
    chaptersCardManagementPanel = model.bottomRightCornerSize;
    chaptersCardPreview = model.bottomLeftCornerSize;
    chaptersCardPanelDelete = model.topEdge;
    chaptersCardPanelEdit = model.rightEdge;
    chaptersCardSpace = model.bottomEdge;
    chaptersRv = model.leftEdge;
  }

  /**
   * View layout; the layout argument is not kept.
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
}
