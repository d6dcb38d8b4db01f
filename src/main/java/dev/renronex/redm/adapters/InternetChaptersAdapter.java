/*
 * Lists the chapters held by a ChaptersDownloader, each row with a name, an optional creation
 * date, a download button, a progress bar and a "new" badge. Each ViewHolder owns a
 * ChapterProgressListener that bind adds to its chapter's downloadListeners and onViewRecycled
 * removes again. The static internetChaptersInDownload list marks chapters whose rows show the
 * button hidden and an indeterminate bar. Binding a new chapter that was never downloaded can also
 * move the selected saved site's latestId forward to that chapter's id.
 */
package dev.renronex.redm.adapters;

import static dev.renronex.redm.helpers.Helpers.colorizeDrawable;
import static dev.renronex.redm.helpers.Helpers.isInteger;
import static dev.renronex.redm.helpers.Helpers.setProgressCompat;

import android.annotation.SuppressLint;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import dev.renronex.redm.R;
import dev.renronex.redm.activities.main.ChapterProgressListener;
import dev.renronex.redm.internet.ChaptersDownloader;
import dev.renronex.redm.internet.models.InternetChapterInfo;

import java.util.ArrayList;

import dev.renronex.redm.helpers.Helpers;

public final class InternetChaptersAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public final ChaptersDownloader downloader;
    public final AppCompatActivity context;
    /**
     * Static and shared by every adapter instance; bind checks membership with contains, so
     * matching follows InternetChapterInfo equality.
     */
    public static final ArrayList<InternetChapterInfo> internetChaptersInDownload = new ArrayList<>();
    public ChapterProgressListener callback = null;

    public InternetChaptersAdapter(AppCompatActivity context, ChaptersDownloader downloader) {
        this.context = context;
        this.downloader = downloader;
    }

    @Override
    public int getItemCount() {
        return downloader.chapters.size();
    }

    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, @SuppressLint("RecyclerView") int position) {
        final ViewHolder chapterHolder = (ViewHolder) holder;
        // Rows are looked up by the holder's adapter position rather than by the position
        // argument.
        final InternetChapterInfo internetChapterInfo = downloader.chapters.get(chapterHolder.getAdapterPosition());

        // The position is read on click, not at bind, so the download targets whatever chapter the
        // row shows when tapped; the adapter itself is also handed to the downloader.
        final View.OnClickListener chapterDownloadListener =
            v -> downloader.download(chapterHolder.getAdapterPosition(), InternetChaptersAdapter.this);

        chapterHolder.chapterDownload.setOnClickListener(chapterDownloadListener);
        // The contains check stops a rebind of the same holder from registering its listener on
        // the chapter twice.
        if (!downloader.chapters.get(chapterHolder.getAdapterPosition()).downloadListeners.contains(chapterHolder.callback)) {
            downloader.chapters.get(chapterHolder.getAdapterPosition()).downloadListeners.add(chapterHolder.callback);
        }

        chapterHolder.chapterName.setText(downloader.chapters.get(chapterHolder.getAdapterPosition()).name);

        // Both branches rewrite the name's layout params, because a reused row may still carry the
        // anchor set for the other case.
        if (
            internetChapterInfo.createdOn.isEmpty()
        ) {
            chapterHolder.chapterDescription.setVisibility(View.GONE);

            final ConstraintLayout.LayoutParams layoutParams =
                (ConstraintLayout.LayoutParams) chapterHolder.chapterName.getLayoutParams();
            // With the description gone, the name's bottom is anchored to the parent instead.
            layoutParams.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID;
            chapterHolder.chapterName.setLayoutParams(layoutParams);
        } else {
            chapterHolder.chapterDescription.setVisibility(View.VISIBLE);
            chapterHolder.chapterDescription.setText(internetChapterInfo.createdOn);

            final ConstraintLayout.LayoutParams layoutParams =
                (ConstraintLayout.LayoutParams) chapterHolder.chapterName.getLayoutParams();
            // -1 is ConstraintLayout's unset value; it clears the parent anchor so the name no
            // longer stretches into the visible description's space.
            layoutParams.bottomToBottom = -1;
            chapterHolder.chapterName.setLayoutParams(layoutParams);
        }

        // A chapter in download hides its button and shows an indeterminate bar; any other chapter
        // gets the button back and a bar reset to 0, so a reused row shows no leftover progress.
        if (internetChaptersInDownload.contains(internetChapterInfo)) {
            chapterHolder.chapterDownload.setVisibility(View.GONE);

            chapterHolder.chapterProgressPerc.setIndeterminate(true);
        } else {
            chapterHolder.chapterDownload.setVisibility(View.VISIBLE);

            chapterHolder.chapterProgressPerc.setIndeterminate(false);
            setProgressCompat(chapterHolder.chapterProgressPerc, 0, false);
        }

        // A chapter downloaded once is faded to 0.4 and loses its badge even if it is also marked
        // new.
        if (internetChapterInfo.isDownloadedOnce) {
            chapterHolder.setAlpha(0.4f);

            chapterHolder.chapterBadge.setVisibility(View.GONE);
        } else {
            chapterHolder.setAlpha(1.0f);

            if (internetChapterInfo.isNew) {
                chapterHolder.chapterBadge.setVisibility(View.VISIBLE);

                // Both ids must pass isInteger before parsing. For example, a latestId of "40" and
                // a chapter id of "42" set latestId to "42", while "45" against "42" leaves it
                // unchanged.
                if (
                    isInteger(downloader.title
                        .savedSites
                        .get(downloader.title.selectedSavedSites).latestId)
                        &&
                        isInteger(downloader.chapters.get(chapterHolder.getAdapterPosition()).id)
                ) {

                    final int currentLatestId = Integer.parseInt(
                        downloader.title
                            .savedSites
                            .get(downloader.title.selectedSavedSites).latestId);
                    final int newLatestId = Integer.parseInt(
                        downloader.chapters.get(chapterHolder.getAdapterPosition()).id);
                    // The saved latestId only moves forward, to a higher numeric id.
                    if (currentLatestId < newLatestId) {
                        // The update happens only when a new chapter's row is bound, so latestId
                        // reflects the new chapters that have been displayed.
                        downloader.title
                            .savedSites
                            .get(downloader.title.selectedSavedSites)
                            .latestId =
                            downloader.chapters.get(chapterHolder.getAdapterPosition()).id;
                    }
                }
            } else {
                chapterHolder.chapterBadge.setVisibility(View.GONE);
            }
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull final ViewGroup parent, int viewType) {
        final View itemView = LayoutInflater.from(parent.getContext())
            .inflate(R.layout.item_internet_chapter_list, parent, false);

        final ViewHolder chapterHolder = new ViewHolder(itemView);

        // The icon is set once per holder here, and onViewRecycled restores it before reuse.
        final Drawable chapterIcon =
            colorizeDrawable(context, R.drawable.downloadable_icon_small, R.color.divider_color);

        chapterHolder.chapterIcon.setImageDrawable(chapterIcon);
        chapterHolder.chapterName.setText("");
        return chapterHolder;
    }

    @Override
    public void onViewAttachedToWindow(@NonNull final RecyclerView.ViewHolder holder) {
        final ViewHolder chapterHolder = (ViewHolder) holder;
        // Remembers the bound chapter so onViewRecycled can unregister the listener from it
        // without relying on the holder's position at that point.
        chapterHolder.lastInternetChapter = downloader.chapters.get(chapterHolder.getAdapterPosition());
    }

    @Override
    public void onViewRecycled(@NonNull final RecyclerView.ViewHolder holder) {
        final ViewHolder chapterHolder = (ViewHolder) holder;
        // Resets the button, name, icon and progress to the defaults a freshly created row has.
        chapterHolder.chapterDownload.setVisibility(View.VISIBLE);
        chapterHolder.chapterName.setText("");
        Helpers.setColorizedIcon(chapterHolder.chapterIcon, R.drawable.downloadable_icon_small,
            R.color.divider_color);
        chapterHolder.chapterProgressPerc.setProgress(0);

        // The listener is removed from the chapter that is found in the list equal to the
        // remembered one; if none is found, nothing is removed.
        if (downloader.chapters.contains(chapterHolder.lastInternetChapter)) {
            downloader.chapters
                .get(downloader.chapters.indexOf(chapterHolder.lastInternetChapter))
                .downloadListeners.remove(chapterHolder.callback);
        }
    }

    public static final class ViewHolder extends RecyclerView.ViewHolder {
        /**
         * Created once per holder and passed this holder, so the same instance is the one added in
         * bind and removed in onViewRecycled.
         */
        public final dev.renronex.redm.activities.main.ChapterProgressListener callback;
        public final android.widget.TextView chapterDescription;
        public final android.widget.Button chapterDownload;
        public final com.google.android.material.imageview.ShapeableImageView chapterIcon;
        public final android.widget.TextView chapterName;
        public final com.google.android.material.progressindicator.LinearProgressIndicator chapterProgressPerc;
        public final dev.renronex.redm.views.badges.BadgeView chapterBadge;
        public dev.renronex.redm.internet.models.InternetChapterInfo lastInternetChapter;

        public ViewHolder(android.view.View view) {
            super(view);

            callback = new dev.renronex.redm.activities.main.ChapterProgressListener(2, this);
            chapterIcon = (view.findViewById(dev.renronex.redm.R.id.internet_chapter_icon));
            chapterName = (view.findViewById(dev.renronex.redm.R.id.internet_chapter_name));
            chapterDescription = (view.findViewById(dev.renronex.redm.R.id.internet_chapter_description));
            chapterDownload = ((android.widget.Button) view.findViewById(dev.renronex.redm.R.id.internet_chapter_download_button));
            chapterProgressPerc = ((com.google.android.material.progressindicator.LinearProgressIndicator) view.findViewById(dev.renronex.redm.R.id.internet_chapter_progress_perc));
            chapterBadge = (view.findViewById(dev.renronex.redm.R.id.internet_chapter_badge));
            // 8 is View.GONE, so the badge stays hidden until bind shows it.
            chapterBadge.setVisibility(8);
            Helpers.validateHW(chapterProgressPerc);
            Helpers.validateHW(view);
        }

        /**
         * The description is kept at 70 % of the given alpha, so 1.0 gives 0.7 and 0.4 gives 0.28.
         */
        public final void setAlpha(float alpha) {
            chapterIcon.setAlpha(alpha);
            chapterName.setAlpha(alpha);
            chapterDescription.setAlpha((alpha) * 0.7f);
            chapterProgressPerc.setAlpha(alpha);
        }
    }
}
