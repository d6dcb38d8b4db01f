package dev.renronex.redm.adapters;

import static kotlin.jvm.JvmClassMappingKt.colorizeDrawable;
import static kotlin.jvm.JvmClassMappingKt.isInteger;
import static kotlin.jvm.JvmClassMappingKt.setProgressCompat;

import android.annotation.SuppressLint;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout$LayoutParams;
import androidx.recyclerview.widget.RecyclerView$Adapter;
import androidx.recyclerview.widget.RecyclerView$ViewHolder;

import dev.renronex.redm.R;
import dev.renronex.redm.activities.main.MainActivity$1;
import dev.renronex.redm.internet.ChaptersDownloader;
import dev.renronex.redm.internet.models.InternetChapterInfo;

import java.util.ArrayList;

import org.conscrypt.OpenSSLProvider$$ExternalSyntheticOutline0;

/**
 * Lists a downloader's chapters; in-progress chapters are tracked in a static list so their state
 * survives recycling.
 */
public final class InternetChaptersAdapter extends RecyclerView$Adapter {
    public final ChaptersDownloader downloader;
    public final AppCompatActivity context;
    /**
     * Static and shared: a chapter in this list is drawn with an indeterminate bar and no download
     * button.
     */
    public static final ArrayList<InternetChapterInfo> internetChaptersInDownload = new ArrayList<>();
    public MainActivity$1 callback = null;

    public InternetChaptersAdapter(AppCompatActivity context, ChaptersDownloader downloader) {
        this.context = context;
        this.downloader = downloader;
    }

    @Override
    public int getItemCount() {
        return downloader.chapters.size();
    }

    @Override
    public void onBindViewHolder(@NonNull final RecyclerView$ViewHolder holder, @SuppressLint("RecyclerView") int position) {
        final InternetChaptersAdapter$ViewHolder chapterHolder = (InternetChaptersAdapter$ViewHolder) holder;
        final InternetChapterInfo internetChapterInfo = downloader.chapters.get(chapterHolder.getAdapterPosition());

        final TitlesAdapter$$ExternalSyntheticLambda0 chapterDownloadListener =
            new TitlesAdapter$$ExternalSyntheticLambda0(InternetChaptersAdapter.this, 6, chapterHolder);

        chapterHolder.chapterDownload.setOnClickListener(chapterDownloadListener);
        // The holder's callback is attached to the chapter once; onViewRecycled detaches it, so a
        // recycled holder does not keep getting progress for an old chapter.
        if (!downloader.chapters.get(chapterHolder.getAdapterPosition()).downloadListeners.contains(chapterHolder.callback)) {
            downloader.chapters.get(chapterHolder.getAdapterPosition()).downloadListeners.add(chapterHolder.callback);
        }

        chapterHolder.chapterName.setText(downloader.chapters.get(chapterHolder.getAdapterPosition()).name);

        // Without a date the description is hidden and the name is pinned to the parent bottom, so
        // it stays vertically centered.
        if (
            internetChapterInfo.createdOn.isEmpty()
        ) {
            chapterHolder.chapterDescription.setVisibility(View.GONE);

            final ConstraintLayout$LayoutParams layoutParams =
                (ConstraintLayout$LayoutParams) chapterHolder.chapterName.getLayoutParams();
            layoutParams.bottomToBottom = ConstraintLayout$LayoutParams.PARENT_ID;
            chapterHolder.chapterName.setLayoutParams(layoutParams);
        } else {
            chapterHolder.chapterDescription.setVisibility(View.VISIBLE);
            chapterHolder.chapterDescription.setText(internetChapterInfo.createdOn);

            final ConstraintLayout$LayoutParams layoutParams =
                (ConstraintLayout$LayoutParams) chapterHolder.chapterName.getLayoutParams();
            // -1 clears the bottom constraint so the name sits above the description again.
            layoutParams.bottomToBottom = -1;
            chapterHolder.chapterName.setLayoutParams(layoutParams);
        }

        if (internetChaptersInDownload.contains(internetChapterInfo)) {
            chapterHolder.chapterDownload.setVisibility(View.GONE);

            chapterHolder.chapterProgressPerc.setIndeterminate(true);
        } else {
            chapterHolder.chapterDownload.setVisibility(View.VISIBLE);

            chapterHolder.chapterProgressPerc.setIndeterminate(false);
            // Reset to 0 without animation, so a reused view does not show stale progress
            // climbing.
            setProgressCompat(chapterHolder.chapterProgressPerc, 0, false);
        }

        if (internetChapterInfo.isDownloadedOnce) {
            chapterHolder.setAlpha(0.4f);

            chapterHolder.chapterBadge.setVisibility(View.GONE);
        } else {
            chapterHolder.setAlpha(1.0f);

            if (internetChapterInfo.isNew) {
                chapterHolder.chapterBadge.setVisibility(View.VISIBLE);

                // Both ids must parse as integers before parseInt is called, or it would throw.
                if (
                    isInteger(downloader.title
                        .savedSites
                        .get(downloader.title.selectedSavedSites).latestId)
                        &&
                        isInteger(downloader.chapters.get(chapterHolder.getAdapterPosition()).id)
                ) {

                    final int currentLatesId = Integer.parseInt(
                        downloader.title
                            .savedSites
                            .get(downloader.title.selectedSavedSites).latestId);
                    final int newLatestId = Integer.parseInt(
                        downloader.chapters.get(chapterHolder.getAdapterPosition()).id);
                    // Because of "|| true" the saved latestId is overwritten on every bind of a
                    // new chapter, whatever the numeric order.
                    if (currentLatesId < newLatestId || true) {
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
    public RecyclerView$ViewHolder onCreateViewHolder(@NonNull final ViewGroup parent, int viewType) {
        final View itemView = LayoutInflater.from(parent.getContext())
            .inflate(R.layout.item_internet_chapter_list, parent, false);

        final InternetChaptersAdapter$ViewHolder chapterHolder = new InternetChaptersAdapter$ViewHolder(itemView);

        final Drawable chapterIcon =
            colorizeDrawable(context, R.drawable.downloadable_icon_small, R.color.divider_color);

        chapterHolder.chapterIcon.setImageDrawable(chapterIcon);
        // Blank until bind sets the name.
        chapterHolder.chapterName.setText("");
        return chapterHolder;
    }

    @Override
    public void onViewAttachedToWindow(@NonNull final RecyclerView$ViewHolder holder) {
        final InternetChaptersAdapter$ViewHolder chapterHolder = (InternetChaptersAdapter$ViewHolder) holder;
        // Remembers the bound chapter so onViewRecycled can detach the callback after the position
        // becomes invalid.
        chapterHolder.lastInternetChapter = downloader.chapters.get(chapterHolder.getAdapterPosition());
    }

    @Override
    public void onViewRecycled(@NonNull final RecyclerView$ViewHolder holder) {
        final InternetChaptersAdapter$ViewHolder chapterHolder = (InternetChaptersAdapter$ViewHolder) holder;
        chapterHolder.chapterDownload.setVisibility(View.VISIBLE);
        chapterHolder.chapterName.setText("");
        OpenSSLProvider$$ExternalSyntheticOutline0.m(chapterHolder.chapterIcon, R.drawable.downloadable_icon_small,
            R.color.divider_color);
        chapterHolder.chapterProgressPerc.setProgress(0);

        // Looks the chapter up by identity, not position, since the position may be gone by
        // recycle time.
        if (downloader.chapters.contains(chapterHolder.lastInternetChapter)) {
            downloader.chapters
                .get(downloader.chapters.indexOf(chapterHolder.lastInternetChapter))
                .downloadListeners.remove(chapterHolder.callback);
        }
    }
}
