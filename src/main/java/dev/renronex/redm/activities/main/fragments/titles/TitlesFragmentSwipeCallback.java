/*
 * Drives drag-to-reorder and swipe-to-preview for the titles list (tag 0) and the chapters list
 * (any other tag), with owner cast to the matching fragment. getMovementFlags decides per row
 * whether it may be dragged (edit mode) or swiped to the end (preview card present). onMove swaps
 * entries in the shared ImprovedFolderManager lists and widens the fragment's static
 * changed-position range. onChildDraw draws a capped swipe with a board and an info icon fading
 * in. onSwiped fills the preview card and starts a slide back, whose
 * TitlesFragmentSwipeAnimatorListener detaches and reattaches the fragment's ItemTouchHelper.
 */
package dev.renronex.redm.activities.main.fragments.titles;

import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.imageview.ShapeableImageView;
import com.google.android.material.textview.MaterialTextView;

import dev.renronex.redm.R;
import dev.renronex.redm.activities.main.fragments.chapters.ChaptersFragment;
import dev.renronex.redm.adapters.ChaptersAdapter;
import dev.renronex.redm.manager.ImprovedFolderManager;
import dev.renronex.redm.manager.models.ImprovedChapterInfo;
import dev.renronex.redm.manager.models.ImprovedTitleInfo;
import dev.renronex.redm.preferences.ApplicationSettingsManager;

import java.util.Collections;

import dev.renronex.redm.helpers.Helpers;
import dev.renronex.redm.helpers.Util;


public final class TitlesFragmentSwipeCallback extends ItemTouchHelper.SimpleCallback {

    public final Fragment owner;
    public final int classId;

    public TitlesFragmentSwipeCallback(int n, Fragment fragment) {
        // The default directions are zero because getMovementFlags, which is overridden here,
        // supplies all flags per row.
        super(0, 0);
        this.classId = n;
        this.owner = fragment;
    }

    /**
     * Drawables built lazily on the first swipe draw and reused afterwards; extra is rebuilt only
     * when the layout direction differs from extraIsRTL.
     */
    public Drawable extra;
    public Drawable infoIcon;

    /**
     * Records which direction the cached extra drawable was made for.
     */
    public boolean extraIsRTL;

    @Override
    public final int getMovementFlags(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
        switch (classId) {
            case 0:
                // In edit mode the first title has no flags and so can never be dragged, while
                // every other title may be dragged up or down. Outside edit mode a row may be
                // swiped to the end only when the preview card exists.
                if (ImprovedFolderManager.isInEditMode())
                    return viewHolder.getAdapterPosition() == 0 ? 0 : makeMovementFlags(ItemTouchHelper.DOWN | ItemTouchHelper.UP, 0);
                else {
                    TitlesFragment fragment = (TitlesFragment) owner;
                    return fragment.requireView().findViewById(R.id.titles_card_container) != null ? makeMovementFlags(0, ItemTouchHelper.END) : 0;
                }
            default:
                // In edit mode every chapter can be dragged. Outside it, rows marked unavailable
                // get no flags, and the others may be swiped only when the chapters card exists.
                if (ImprovedFolderManager.isInEditMode())
                    return makeMovementFlags(ItemTouchHelper.DOWN | ItemTouchHelper.UP, 0);
                else {
                    ChaptersAdapter.ViewHolder hold = (ChaptersAdapter.ViewHolder) viewHolder;
                    return hold.unavailable ? 0 : (((ChaptersFragment) owner).requireView().findViewById(R.id.chapters_card_container) != null ? makeMovementFlags(0, ItemTouchHelper.END) : 0);
                }
        }
    }

    /**
     * The swipe is drawn by hand instead of through super, so the row never leaves the screen;
     * only drag and idle states fall through to the default drawing.
     */
    @Override
    public final void onChildDraw(@NonNull Canvas canvas, @NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
        switch (classId) {
            case 0: {
                if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE) {
                    boolean isRTL = ViewCompat.getLayoutDirection(recyclerView) == ViewCompat.LAYOUT_DIRECTION_RTL;

                    TitlesFragment fragment = (TitlesFragment) owner;

                    // A slide-back still running from an earlier swipe would fight the manual
                    // translation set below.
                    if (fragment.anim != null)
                        fragment.anim.cancel();

                    // The row follows a third of the finger and stops at 44dp. For example, at
                    // density 2 a 300px drag gives 100px, capped at 88px; in RTL the cap is -88px
                    // and max is used.
                    dX = dX / 3f;

                    float translation =
                            (isRTL ? -1 : 1)
                                    * Util.convertDPToPixels(fragment.requireActivity(), 44f);

                    float resultX =
                            isRTL ? Math.max(translation, dX) : Math.min(translation, dX);

                    viewHolder.itemView.setTranslationX(resultX);

                    if (extra == null || extraIsRTL != isRTL) {
                        if (!isRTL)
                            extra = ResourcesCompat.getDrawable(fragment.getResources(), R.drawable.board_end_small, null);
                        else
                            extra = ResourcesCompat.getDrawable(fragment.getResources(), R.drawable.board_end_small_rtl, null);

                        Helpers.colorizeDrawable(R.color.divider_color, fragment.requireActivity(), extra);
                        extraIsRTL = isRTL;
                    }

                    if (infoIcon == null) {
                        infoIcon = ResourcesCompat.getDrawable(fragment.getResources(), R.drawable.info_icon, null);
                        Helpers.colorizeDrawable(R.color.icons_color, fragment.requireActivity(), infoIcon);
                    }

                    // alpha grows from 0 with no movement to 255 at the cap. With translation 88
                    // and resultX 44: 44 * 255 / 88 = 127.5, cast to 127, giving 255 - 127 = 128.
                    int alpha = 255 - (int) ((translation - resultX) * 255 / translation);
                    int h = (int) Util.convertDPToPixels(fragment.requireActivity(), 48f);
                    int w = (int) Util.convertDPToPixels(fragment.requireActivity(), 24f);
                    // top centers the 48dp board vertically on the row; getY is added because the
                    // canvas spans the whole list.
                    int top = (int) (viewHolder.itemView.getHeight() / 2f - h / 2f + viewHolder.itemView.getY());
                    // In LTR the anchor is 44dp left of the row's right edge; in RTL it is 44dp to
                    // the right of the shifted row's translation.
                    float x = isRTL ?
                            resultX + Util.convertDPToPixels(fragment.requireActivity(), 44f)
                            :
                            viewHolder.itemView.getX() + (viewHolder.itemView.getWidth() - Util.convertDPToPixels(fragment.requireActivity(), 44f));

                    // In LTR the board keeps width w and slides from [x-w, x] at alpha 0 to [x,
                    // x+w] at alpha 255. In RTL it spans x ± w*alpha/255 and so grows from zero
                    // width.
                    extra.setBounds((int) (x - w * (!isRTL ? 1f - alpha / 255f : alpha / 255f)), top, (int) (x + w * alpha / 255f), top + h);
                    extra.draw(canvas);

                    int w0 = (int) Util.convertDPToPixels(fragment.requireActivity(), 24f);
                    int w2 = (int) Util.convertDPToPixels(fragment.requireActivity(), 24f);
                    // The info icon is a 24dp square, centered vertically like the board.
                    int top1 = (int) (viewHolder.itemView.getHeight() / 2f - w0 / 2f + viewHolder.itemView.getY());

                    infoIcon.setAlpha(alpha);
                    // Horizontally the icon sits at resultX/2, the middle of the gap the row has
                    // uncovered; in RTL it is measured from the right edge, since resultX is
                    // negative there.
                    infoIcon.setBounds(
                            (int) ((isRTL ? viewHolder.itemView.getWidth() : 0) + resultX / 2f) - w2 / 2,
                            top1,
                            (int) ((isRTL ? viewHolder.itemView.getWidth() : 0) + resultX / 2f) + w2 / 2,
                            top1 + w0
                    );

                    infoIcon.draw(canvas);
                } else
                    super.onChildDraw(canvas, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
                return;
            }
            // The same drawing as the titles branch, against ChaptersFragment's animation.
            default: {
                if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE) {
                    boolean isRTL = ViewCompat.getLayoutDirection(recyclerView) == ViewCompat.LAYOUT_DIRECTION_RTL;

                    ChaptersFragment fragment = (ChaptersFragment) owner;

                    if (fragment.anim != null)
                        fragment.anim.cancel();

                    dX = dX / 3f;

                    float translation =
                            (isRTL ? -1 : 1)
                                    * Util.convertDPToPixels(fragment.requireActivity(), 44f);

                    float resultX =
                            isRTL ? Math.max(translation, dX) : Math.min(translation, dX);

                    viewHolder.itemView.setTranslationX(resultX);

                    if (extra == null || extraIsRTL != isRTL) {
                        if (!isRTL)
                            extra = ResourcesCompat.getDrawable(fragment.getResources(), R.drawable.board_end_small, null);
                        else
                            extra = ResourcesCompat.getDrawable(fragment.getResources(), R.drawable.board_end_small_rtl, null);

                        Helpers.colorizeDrawable(R.color.divider_color, fragment.requireActivity(), extra);
                        extraIsRTL = isRTL;
                    }

                    if (infoIcon == null) {
                        infoIcon = ResourcesCompat.getDrawable(fragment.getResources(), R.drawable.info_icon, null);
                        Helpers.colorizeDrawable(R.color.icons_color, fragment.requireActivity(), infoIcon);
                    }

                    int alpha = 255 - (int) ((translation - resultX) * 255 / translation);
                    int h = (int) Util.convertDPToPixels(fragment.requireActivity(), 48f);
                    int w = (int) Util.convertDPToPixels(fragment.requireActivity(), 24f);
                    int top = (int) (viewHolder.itemView.getHeight() / 2f - h / 2f + viewHolder.itemView.getY());
                    float x = isRTL ?
                            resultX + Util.convertDPToPixels(fragment.requireActivity(), 44f)
                            :
                            viewHolder.itemView.getX() + (viewHolder.itemView.getWidth() - Util.convertDPToPixels(fragment.requireActivity(), 44f));

                    extra.setBounds((int) (x - w * (!isRTL ? 1f - alpha / 255f : alpha / 255f)), top, (int) (x + w * alpha / 255f), top + h);
                    extra.draw(canvas);

                    int w0 = (int) Util.convertDPToPixels(fragment.requireActivity(), 24f);
                    int w2 = (int) Util.convertDPToPixels(fragment.requireActivity(), 24f);
                    int top1 = (int) (viewHolder.itemView.getHeight() / 2f - w0 / 2f + viewHolder.itemView.getY());

                    infoIcon.setAlpha(alpha);
                    infoIcon.setBounds(
                            (int) ((isRTL ? viewHolder.itemView.getWidth() : 0) + resultX / 2f) - w2 / 2,
                            top1,
                            (int) ((isRTL ? viewHolder.itemView.getWidth() : 0) + resultX / 2f) + w2 / 2,
                            top1 + w0
                    );

                    infoIcon.draw(canvas);

                } else
                    super.onChildDraw(canvas, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
            }
        }
    }

    /**
     * The range is widened before the swap. Starting from -1/-1, a move from 5 to 3 sets min to
     * MAX_VALUE and then to 3, and max to 5; a following move from 3 to 2 lowers min to 2 and
     * keeps max at 5.
     */
    @Override
    public final boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder, @NonNull RecyclerView.ViewHolder target) {
        switch (classId) {
            case 0: {
                int fromPosition = viewHolder.getAdapterPosition();
                int toPosition = target.getAdapterPosition();

                if (TitlesFragment.minFromOfChanged == -1)
                    TitlesFragment.minFromOfChanged = Integer.MAX_VALUE;

                if (toPosition > fromPosition) {
                    if (toPosition > TitlesFragment.maxToOfChanged) {
                        TitlesFragment.maxToOfChanged = toPosition;
                    }
                    if (fromPosition < TitlesFragment.minFromOfChanged) {
                        TitlesFragment.minFromOfChanged = fromPosition;
                    }
                } else {
                    if (toPosition < TitlesFragment.minFromOfChanged) {
                        TitlesFragment.minFromOfChanged = toPosition;
                    }
                    if (fromPosition > TitlesFragment.maxToOfChanged) {
                        TitlesFragment.maxToOfChanged = fromPosition;
                    }
                }

                // A drop onto position 0 leaves the title list and adapter unchanged but still
                // returns true, keeping the first title in place; the range above may already
                // include 0.
                if (toPosition != 0) {
                    // The list and the adapter are updated together, so the rows on screen match
                    // ImprovedFolderManager.titles.
                    Collections.swap(ImprovedFolderManager.titles, fromPosition, toPosition);
                    recyclerView.getAdapter().notifyItemMoved(fromPosition, toPosition);
                }
                return true;
            }
            default: {
                int fromPosition = viewHolder.getAdapterPosition();
                int toPosition = target.getAdapterPosition();

                if (ChaptersFragment.minFromOfChanged == -1)
                    ChaptersFragment.minFromOfChanged = Integer.MAX_VALUE;

                if (toPosition > fromPosition) {
                    if (toPosition > ChaptersFragment.maxToOfChanged) {
                        ChaptersFragment.maxToOfChanged = toPosition;
                    }
                    if (fromPosition < ChaptersFragment.minFromOfChanged) {
                        ChaptersFragment.minFromOfChanged = fromPosition;
                    }
                } else {
                    if (toPosition < ChaptersFragment.minFromOfChanged) {
                        ChaptersFragment.minFromOfChanged = toPosition;
                    }
                    if (fromPosition > ChaptersFragment.maxToOfChanged) {
                        ChaptersFragment.maxToOfChanged = fromPosition;
                    }
                }

                // Chapters have no fixed first row, so every move is applied.
                Collections.swap(ImprovedFolderManager.chapters, fromPosition, toPosition);
                recyclerView.getAdapter().notifyItemMoved(fromPosition, toPosition);
            }
        }
        return true;
    }

    @Override
    public final void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {
        // Only END or RIGHT swipes do anything. The row is slid back instead of removed, so a
        // swipe selects a row for preview and never deletes it.
        switch (classId) {
            case 0: {
                if (direction == ItemTouchHelper.END || direction == ItemTouchHelper.RIGHT) {
                    ImprovedTitleInfo info = (ImprovedTitleInfo) ImprovedFolderManager.titles.get(viewHolder.getAdapterPosition());
                    TitlesFragment fragment = (TitlesFragment) owner;

                    // titleUpdateListener is moved from the previous preview to the swiped title,
                    // and the contains check keeps it from being added twice when the same title
                    // is swiped again.
                    if (fragment.previewTitle != null)
                        fragment.previewTitle.updateListeners.remove(fragment.titleUpdateListener);

                    ImprovedTitleInfo swipedTitle = (ImprovedTitleInfo) ImprovedFolderManager.titles.get(viewHolder.getAdapterPosition());
                    if (!swipedTitle.updateListeners.contains(fragment.titleUpdateListener))
                        swipedTitle.updateListeners.add(fragment.titleUpdateListener);
                    fragment.previewTitle = info;

                    if (fragment.anim != null)
                        fragment.anim.cancel();

                    ((MaterialButton) fragment.binding.titlesCardPanelDelete).setEnabled(viewHolder.getAdapterPosition() != 0);
                    Helpers.setText((MaterialTextView) fragment.binding.titlesCardName, info.name);
                    // Progress text, for example 3 completed of 12 gives "3/12 (25%)"; Math.max
                    // keeps 0 chapters from dividing by zero and shows "0/0 (0%)".
                    Helpers.setText((MaterialTextView) fragment.binding.titlesCardProgress, info.chaptersCompleted + "/" + info.chapters + " (" + (info.chaptersCompleted * 100) / Math.max(info.chapters, 1) + "%)");

                    if (!info.link.isEmpty()) {
                        Helpers.setText((MaterialTextView) fragment.binding.titlesCardLink, info.link);
                        ((MaterialButton) fragment.binding.titlesCardPanelOpenLink).setEnabled(info.link.startsWith("https://") || info.link.startsWith("http://"));
                    } else {
                        Helpers.setText((MaterialTextView) fragment.binding.titlesCardLink, "Without link");
                        ((MaterialButton) fragment.binding.titlesCardPanelOpenLink).setEnabled(false);
                    }

                    // For titles the preview is shown immediately, before the row has slid back.
                    TitlesFragment.hidePreviewHelp(fragment, true);
                    ((ShapeableImageView) fragment.binding.titlesCardBigIcon).setImageBitmap(info.icon);

                    // The row returns to its place over 250ms; listener tag 0 keeps the helper
                    // detached until it lands.
                    fragment.anim = viewHolder.itemView.animate()
                            .translationX(0)
                            .setDuration(250)
                            .setListener(new TitlesFragmentSwipeAnimatorListener(this, 0));

                    fragment.anim.start();
                }
                return;
            }
            default: {
                if (direction == ItemTouchHelper.END || direction == ItemTouchHelper.RIGHT) {
                    ImprovedChapterInfo info = (ImprovedChapterInfo) ImprovedFolderManager.chapters.get(viewHolder.getAdapterPosition());
                    ChaptersFragment fragment = (ChaptersFragment) owner;

                    if (fragment.previewChapter != null)
                        fragment.previewChapter.updateListeners.remove(fragment.chapterUpdateListener);

                    ImprovedChapterInfo swipedChapter = (ImprovedChapterInfo) ImprovedFolderManager.chapters.get(viewHolder.getAdapterPosition());
                    if (!swipedChapter.updateListeners.contains(fragment.chapterUpdateListener))
                        swipedChapter.updateListeners.add(fragment.chapterUpdateListener);
                    fragment.previewChapter = info;

                    if (fragment.anim != null)
                        fragment.anim.cancel();

                    // Skipped pages at both ends are removed from the count, unless the chapter
                    // has no more pages than are skipped in total, in which case no pages are
                    // skipped.
                    int skipPagesFromBegin = ApplicationSettingsManager.settings.getInt("skip_pages_begin", 0);
                    int skipPagesFromEnd = ApplicationSettingsManager.settings.getInt("skip_pages_end", 0);
                    // For example, with 20 pages, 2 skipped at the start, 3 at the end and
                    // lastPageOpened 10: result is 11, max is 15, last is min(11 - 2, 15) = 9, and
                    // the text reads "9/15 (60%)".
                    int result = info.lastPageOpened + (info.lastPageOpened - skipPagesFromBegin > 0 ? 1 : 0);
                    int max = info.pages - (info.pages <= skipPagesFromBegin + skipPagesFromEnd ? 0 : skipPagesFromBegin + skipPagesFromEnd);
                    int last = Math.min(
                            result - (info.pages <= skipPagesFromBegin + skipPagesFromEnd ? 0 : skipPagesFromBegin),
                            max
                    );

                    // A single-page chapter shows how far through that page the reader got, as
                    // lastPageOpened over lastPageLength, with anything above 100 shown as 100.
                    if (info.pages == 1) {
                        int percent = Math.round(((float) info.lastPageOpened / (float) info.lastPageLength) * 100);
                        Helpers.setText((MaterialTextView) fragment.binding.chaptersCardProgress, (percent > 100 ? 100 : percent) + "%");
                    } else
                        Helpers.setText((MaterialTextView) fragment.binding.chaptersCardProgress,
                                Math.max(last, 0) + "/" + max + " (" + (Math.max(last, 0) * 100) / Math.max(max, 1) + "%)");

                    ((ShapeableImageView) fragment.binding.chaptersCardBigIcon).setImageBitmap(info.icon);
                    Helpers.setText((MaterialTextView) fragment.binding.chaptersCardName, info.name);

                    // Listener tag 1 reattaches the helper and then calls hidePreviewHelp(true),
                    // so the chapters preview appears only after the slide ends.
                    fragment.anim = viewHolder.itemView.animate()
                            .translationX(0)
                            .setDuration(250)
                            .setListener(new TitlesFragmentSwipeAnimatorListener(this, 1));

                    fragment.anim.start();
                }
            }
        }
    }
}
