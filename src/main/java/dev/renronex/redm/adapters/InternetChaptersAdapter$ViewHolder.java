package dev.renronex.redm.adapters;

/**
 * Row holder for item_internet_chapter_list; callback is made per holder, so each row has a stable
 * listener identity to add and remove.
 */
public final class InternetChaptersAdapter$ViewHolder extends androidx.recyclerview.widget.RecyclerView$ViewHolder {
    public final dev.renronex.redm.activities.main.MainActivity$1 callback;
    public final android.widget.TextView chapterDescription;
    public final android.widget.Button chapterDownload;
    public final com.google.android.material.imageview.ShapeableImageView chapterIcon;
    public final android.widget.TextView chapterName;
    public final com.google.android.material.progressindicator.LinearProgressIndicator chapterProgressPerc;
    public final dev.renronex.redm.views.badges.BadgeView chapterBadge;
    public dev.renronex.redm.internet.models.InternetChapterInfo lastInternetChapter;

    public InternetChaptersAdapter$ViewHolder(android.view.View view) {
        super(view);
        
        callback = new dev.renronex.redm.activities.main.MainActivity$1(2, this);
        chapterIcon = (view.findViewById(dev.renronex.redm.R.id.internet_chapter_icon));
        chapterName = (view.findViewById(dev.renronex.redm.R.id.internet_chapter_name));
        chapterDescription = (view.findViewById(dev.renronex.redm.R.id.internet_chapter_description));
        chapterDownload = ((android.widget.Button) view.findViewById(dev.renronex.redm.R.id.internet_chapter_download_button));
        chapterProgressPerc = ((com.google.android.material.progressindicator.LinearProgressIndicator) view.findViewById(dev.renronex.redm.R.id.internet_chapter_progress_perc));
        chapterBadge = (view.findViewById(dev.renronex.redm.R.id.internet_chapter_badge));
        // 8 is View.GONE; the badge stays hidden until bind marks the chapter new.
        chapterBadge.setVisibility(8);
        okhttp3.RequestBody$2.validateHW(chapterProgressPerc);
        okhttp3.RequestBody$2.validateHW(view);
    }
    
    /**
     * Dims every part of the row together; downloaded chapters use 0.4.
     */
    public final void setAlpha(float alpha) {
        chapterIcon.setAlpha(alpha);
        chapterName.setAlpha(alpha);
        // The description stays dimmer than the name: 0.7 at full alpha, 0.28 when alpha is 0.4.
        chapterDescription.setAlpha((alpha) * 0.7f);
        chapterProgressPerc.setAlpha(alpha);
    }
}
