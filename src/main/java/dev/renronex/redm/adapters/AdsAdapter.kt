/*
 * Shows the shared list ImprovedFolderManager.ads as rows of text, each with a delete button. The
 * item count and every row's text are read straight from that list on each call, so any change
 * made to the list elsewhere needs a matching notify call. A delete removes the entry at the row's
 * current adapter position and reports that single removal.
 */
package dev.renronex.redm.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import dev.renronex.redm.R
import dev.renronex.redm.manager.ImprovedFolderManager

class AdsAdapter() : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val adContent: TextView = view.findViewById(R.id.ad_item_content)
        val adDeleteButton: ImageView = view.findViewById(R.id.ad_item_delete_button)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_ad_filter_list, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount() = ImprovedFolderManager.ads.size

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val viewHolder = holder as ViewHolder
        val adsList = ImprovedFolderManager.ads
        val adName = adsList[position]
        viewHolder.adContent.text = adName
        viewHolder.adDeleteButton.setOnClickListener {
            // Removes by the row's position, so a duplicate entry earlier in the list stays.
            ImprovedFolderManager.ads.removeAt(viewHolder.adapterPosition)
            // When read again here, the position is still the removed row's index, because the
            // adapter has not yet been notified of the change.
            notifyItemRemoved(viewHolder.adapterPosition)
        }
    }

    /**
     * This only casts the holder and does nothing else.
     */
    override fun onViewAttachedToWindow(holder: RecyclerView.ViewHolder) {
        holder as ViewHolder
    }
}
