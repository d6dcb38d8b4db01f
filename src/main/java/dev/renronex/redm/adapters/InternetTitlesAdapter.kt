/*
 * Lists the titles held in a TitlesFetcher's foundTitles, and each row shows a name, the latest
 * volume or chapter text, an icon, a download button and a progress bar. Each holder owns one
 * InternetTitleListener. Binding registers it once with the row's title, and recycling removes it
 * from the title recorded when the row was attached. A companion list shared by all adapter
 * instances marks titles in download, and a marked row hides its button and shows an indeterminate
 * progress bar. Rows look up their title by adapterPosition rather than by the position argument.
 */
package dev.renronex.redm.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.imageview.ShapeableImageView
import com.google.android.material.progressindicator.LinearProgressIndicator
import dev.renronex.redm.R
import dev.renronex.redm.activities.main.InternetTitleListener
import dev.renronex.redm.internet.TitleDownloadClickListener
import dev.renronex.redm.internet.TitlesFetcher
import dev.renronex.redm.internet.models.InternetTitleInfo
import dev.renronex.redm.helpers.colorizeDrawable
import dev.renronex.redm.helpers.validateHW

class InternetTitlesAdapter(
    val context: AppCompatActivity,
    val fetcher: TitlesFetcher
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    var callback: InternetTitleListener? = null

    companion object {
        @JvmField
        val internetTitlesInDownload = ArrayList<InternetTitleInfo>()
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        /**
         * Each holder gets one listener, created with 1 and the holder itself. It is added to and
         * removed from titles' eventsListeners and never recreated.
         */
        val callback = InternetTitleListener(1, this)
        val titleName: TextView = view.findViewById(R.id.internet_title_name)
        val titleDescription: TextView = view.findViewById(R.id.internet_title_description)
        val titleIcon: ShapeableImageView = view.findViewById(R.id.internet_title_icon)
        val titleDownload: Button = view.findViewById(R.id.internet_title_download_button)
        val titleProgressPerc: LinearProgressIndicator = view.findViewById(R.id.internet_title_progress_perc)

        init {
            titleProgressPerc.validateHW()
            view.validateHW()
        }

        /**
         * Set in onViewAttachedToWindow and read in onViewRecycled to find which title's listener
         * list to detach from.
         */
        var lastInternetTitle: InternetTitleInfo? = null
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(viewGroup.context).inflate(R.layout.item_internet_title_list, viewGroup, false)
        val viewHolder = ViewHolder(view)
        // A tinted placeholder icon is set here, and onViewRecycled sets the same icon again.
        viewHolder.titleIcon.setImageDrawable(colorizeDrawable(context, R.drawable.downloadable_icon_small, R.color.divider_color))
        viewHolder.titleName.text = ""
        return viewHolder
    }

    override fun getItemCount() = fetcher.foundTitles.size

    override fun onViewRecycled(holder: RecyclerView.ViewHolder) {
        holder as ViewHolder
        holder.titleDownload.visibility = View.VISIBLE
        holder.titleName.text = ""
        holder.titleIcon.setImageDrawable(colorizeDrawable(holder.titleIcon.context, R.drawable.downloadable_icon_small, R.color.divider_color))
        holder.titleProgressPerc.progress = 0
        val internetTitles = fetcher.foundTitles
        var internetTitleInfo = holder.lastInternetTitle
        internetTitleInfo?.run {
            // contains and indexOf match by equals, so the listener is removed from the list's
            // equal element, which may be a different instance from lastInternetTitle. If the
            // title has left the list, nothing is removed.
            if (internetTitles.contains(this)) {
                internetTitleInfo = internetTitles[internetTitles.indexOf(this)]
                internetTitleInfo!!.eventsListeners.remove(holder.callback)
            }
        }
    }

    override fun onViewAttachedToWindow(holder: RecyclerView.ViewHolder) {
        holder as ViewHolder
        holder.lastInternetTitle = fetcher.foundTitles[holder.adapterPosition]
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        holder as ViewHolder
        // A new click listener is attached on every bind, replacing the previous one.
        holder.titleDownload.setOnClickListener(TitleDownloadClickListener(this, holder))
        val titleInfo = fetcher.foundTitles[holder.adapterPosition]
        // The contains check stops a second registration when the holder is bound again to the
        // same title.
        if (!titleInfo.eventsListeners.contains(holder.callback)) {
            titleInfo.eventsListeners.add(holder.callback)
        }
        val internetTitles = fetcher.foundTitles
        val title = internetTitles[holder.adapterPosition].name
        holder.titleName.text = title
        val layoutParams = holder.titleName.layoutParams as ConstraintLayout.LayoutParams
        // There are three cases. If latestVolume is non-empty, the description shows volume and
        // chapter. If volume "" and chapter "12", it shows the chapter-only string. If both are
        // empty, the description is hidden and the name's bottom is pinned to the parent.
        val isVolumesEmpty = internetTitles[holder.adapterPosition].latestVolume.isEmpty()
        holder.titleDescription.text = if (isVolumesEmpty) {
            if (internetTitles[holder.adapterPosition].latestChapter.isEmpty()) {
                layoutParams.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID
                holder.titleDescription.visibility = View.GONE
                ""
            } else {
                layoutParams.bottomToBottom = ConstraintLayout.LayoutParams.UNSET
                holder.titleDescription.visibility = View.VISIBLE
                context.getString(R.string.ttl_title_chapter_latest, internetTitles[holder.adapterPosition].latestChapter)
            }
        } else {
            layoutParams.bottomToBottom = ConstraintLayout.LayoutParams.UNSET
            holder.titleDescription.visibility = View.VISIBLE
            context.getString(R.string.ttl_title_chapter_volume_latest, internetTitles[holder.adapterPosition].latestVolume, internetTitles[holder.adapterPosition].latestChapter)
        }
        // The params are assigned back so the changed bottom constraint is applied.
        holder.titleName.layoutParams = layoutParams
        // The check uses equals against the shared download list.
        if (internetTitlesInDownload.contains(internetTitles[holder.adapterPosition])) {
            holder.titleDownload.visibility = View.GONE
            holder.titleProgressPerc.isIndeterminate = true
        } else {
            holder.titleDownload.visibility = View.VISIBLE
            // The indeterminate mode is turned off and progress is reset to 0 without animation,
            // so a recycled row shows no leftover progress.
            holder.titleProgressPerc.isIndeterminate = false
            holder.titleProgressPerc.setProgressCompat(0, false)
        }
    }
}
