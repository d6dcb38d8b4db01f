/*
 * Shows ImprovedFolderManager.titles as cards whose state follows each title. A holder subscribes
 * its ViewHolderListener to the title it shows and its edit-mode listener to
 * ImprovedFolderManager. It drops the title subscription on rebind and both subscriptions on
 * recycle. Selection is kept in the static selectedItems, which the checkbox listeners update and
 * onBindViewHolder reads back. simulateDialogButtonClick runs edit, icon and delete operations
 * through a folder manager and shows their progress on the affected row.
 */
package dev.renronex.redm.adapters

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.StringRes
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.checkbox.MaterialCheckBox
import com.google.android.material.textfield.TextInputEditText
import dev.renronex.redm.R
import dev.renronex.redm.activities.main.MainActivity
import dev.renronex.redm.databinding.ItemTitleListBinding
import dev.renronex.redm.helpers.colorizeDrawable
import dev.renronex.redm.helpers.setProgressCompat
import dev.renronex.redm.helpers.setText
import dev.renronex.redm.manager.ImprovedFolderManager
import dev.renronex.redm.manager.ImprovedFolderManagerEditClickListener
import dev.renronex.redm.manager.listeners.MultiOperationsListener
import dev.renronex.redm.manager.models.ImprovedTitleInfo

/** Rows of ImprovedFolderManager.titles; row 0 ("Uncategorized") is pinned and cannot be deleted. */
class TitlesAdapter(activity: FragmentActivity) : RecyclerView.Adapter<TitlesAdapter.ViewHolder>() {
    /**
     * Static, so the selection outlives rebinding and any single adapter instance.
     */
    companion object {
        @JvmField
        val selectedItems = ArrayList<ImprovedTitleInfo>()
    }

    interface OperationCallback {
        fun onSucceed(list: ArrayList<*>, index: Int)
        fun onFail(list: ArrayList<*>, index: Int, e: Exception)
    }

    /**
     * Recorded on attach so simulateDialogButtonClick can find the row's holder.
     */
    var recyclerView: RecyclerView? = null
    val context: MainActivity = activity as MainActivity
    val folderManager = ImprovedFolderManager(context)
    @JvmField
    var mode = 0
    var itemsChangedListener: (() -> Unit)? = null

    override fun getItemCount(): Int = ImprovedFolderManager.titles.size

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        this.recyclerView = recyclerView
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val holder = ViewHolder(ItemTitleListBinding.inflate(LayoutInflater.from(parent.context), parent, false))
        // Created once per holder, so the same object can be added to the edit-mode list and later
        // removed from it.
        holder.editModeListener = TitlesAdapterEditModeListener(0, holder)
        return holder
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val title = ImprovedFolderManager.titles[position]
        // Unsubscribing from the previously shown title first keeps its updates from redrawing
        // this reused row.
        holder.lastTitle?.updateListeners?.remove(holder.listener)
        holder.lastTitle = title
        holder.binding.titleName.text = title.name
        holder.itemView.setOnClickListener(TitlesAdapterClickListener(this, 0, holder))
        // Listeners are cleared before the checked state is set, so restoring it from
        // selectedItems does not fire TitlesAdapterCheckedListener.
        holder.binding.titleCheckbox.clearOnCheckedStateChangedListeners()
        holder.binding.titleCheckbox.checkedState = if (title in selectedItems) MaterialCheckBox.STATE_CHECKED else MaterialCheckBox.STATE_UNCHECKED
        holder.binding.titleCheckbox.addOnCheckedStateChangedListener(TitlesAdapterCheckedListener(this, holder, 0))
        // The contains checks keep a holder rebound to the same title from registering twice.
        if (!title.updateListeners.contains(holder.listener)) title.updateListeners.add(holder.listener)
        if (!ImprovedFolderManager.editModeStateChangedListeners.contains(holder.editModeListener!!))
            ImprovedFolderManager.editModeStateChangedListeners.add(holder.editModeListener!!)

        // Checks run in priority order: downloading, not yet created (which also calls update),
        // updating, lowest status bit set (deleting), and only then the full card. E.g. status 3
        // on a created title with no running update shows the deleting message.
        if (title.isInDownload) holder.setUnavailableStatus(R.string.msg_downloading)
        else if (!title.isPostCreated) {
            holder.setUnavailableStatus(R.string.msg_loading)
            title.update()
        } else if (title.updateTask.isRunning) holder.setUnavailableStatus(R.string.msg_updating)
        else if ((title.status and 1) == 1) holder.setUnavailableStatus(R.string.msg_deleting)
        else {
            holder.setAvailableStatus()
            holder.setInfoOnCard(title, false)
        }
    }

    override fun onViewRecycled(holder: ViewHolder) {
        // A recycled holder stops listening to edit mode and to its title, so off-screen rows are
        // not redrawn.
        ImprovedFolderManager.editModeStateChangedListeners.remove(holder.editModeListener!!)
        holder.lastTitle?.updateListeners?.remove(holder.listener)
        holder.lastTitle = null
        holder.binding.titleCheckbox.clearOnCheckedStateChangedListeners()
    }

    /** 1 edits name/original name/link, 2 edits the icon, 3 deletes. */
    fun simulateDialogButtonClick(position: Int, buttonId: Int) {
        // Out-of-range positions are ignored.
        if (position < 0 || position >= ImprovedFolderManager.titles.size) return
        // Null when the row is off screen; its status then changes only through the notify calls.
        val holder = recyclerView?.findViewHolderForAdapterPosition(position) as ViewHolder?
        val listener = object : TitlesAdapterListener {
            override fun onOneBegin(selected: Int, data: Bundle?) {
                holder?.setUnavailableStatus(if (buttonId == 3) R.string.msg_deleting else R.string.msg_updating)
            }

            override fun onOneCompleted(selected: Int) {
                if (buttonId == 3) notifyItemRemoved(selected) else notifyItemChanged(selected)
            }

            override fun onOneFailed(selected: Int, e: Exception) {
                Log.w("Titles adapter", "Title operation failed", e)
                context.showExternallySnackbar(R.string.msg_edit_chapter_failed, R.drawable.error_icon_filled)
                notifyItemChanged(selected)
            }

            override fun onAllCompleted() {
                if (buttonId == 3) context.showExternallySnackbar(R.string.msg_delete_titles_success, R.drawable.success_icon_filled)
            }

            override fun onSucceed(list: ArrayList<*>, index: Int) {
                // The position is looked up again in titles because the list may have changed
                // since the operation started. A title no longer present is skipped.
                val i = ImprovedFolderManager.titles.indexOf(list[index])
                if (i != -1) {
                    ImprovedFolderManager.titles[i].update()
                    onOneCompleted(i)
                }
            }

            override fun onFail(list: ArrayList<*>, index: Int, e: Exception) {
                onOneFailed(ImprovedFolderManager.titles.indexOf(list[index]), e)
            }
        }
        val title = ImprovedFolderManager.titles[position]
        when (buttonId) {
            1 -> with(folderManager.titleEditDialog) {
                // Shown first because the dialog's fields and buttons exist only after show; the
                // positive button's listener is then replaced.
                show()
                findViewById<TextInputEditText>(R.id.new_name)!!.setText(title.name)
                findViewById<TextInputEditText>(R.id.title_original_name)!!.setText(title.originalName)
                findViewById<TextInputEditText>(R.id.title_link)!!.setText(title.link)
                getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(
                    ImprovedFolderManagerEditClickListener(folderManager, position, listener, 0)
                )
            }
            2 -> folderManager.editTitlePreview(position, listener)
            // Deletion takes a list of positions, which here holds just this one.
            3 -> folderManager.deleteTitle(arrayListOf(position), listener)
        }
    }

    class ViewHolder(@JvmField val binding: ItemTitleListBinding) : RecyclerView.ViewHolder(binding.root) {
        @JvmField val listener = ViewHolderListener(0, this)
        var editModeListener: TitlesAdapterEditModeListener? = null
        var lastTitle: ImprovedTitleInfo? = null
        @JvmField var unavailable = false
        /**
         * False until the card has been filled once, so the first fill never animates the progress
         * bar.
         */
        var progressed = false

        fun setUnavailableStatus(@StringRes message: Int) {
            unavailable = true
            binding.titleProgress.setText(message)
            binding.titleProgressPerc.isIndeterminate = true
            binding.titleCheckbox.visibility = View.GONE
        }

        fun setAvailableStatus() {
            unavailable = false
            binding.titleProgressPerc.isIndeterminate = false
            // Row 0 is pinned, so it never shows a checkbox, even in edit mode.
            binding.titleCheckbox.visibility =
                if (ImprovedFolderManager.isInEditMode() && bindingAdapterPosition != 0) View.VISIBLE else View.GONE
        }

        fun setInfoOnCard(info: ImprovedTitleInfo, animated: Boolean) {
            if (animated) setText(binding.titleName, info.name) else binding.titleName.text = info.name
            if (info.originalName != "") {
                binding.titleOriginalName.visibility = View.VISIBLE
                binding.titleOriginalName.text = binding.root.context.getString(R.string.ttl_original_name_placeholder, info.originalName)
            } else binding.titleOriginalName.visibility = View.GONE
            // Elevation starts at 2, grows by a quarter per chapter and caps at 7: 8 chapters give
            // 4, 20 give 7, and more stay at 7.
            binding.titleCard.cardElevation = if (info.chapters > 20) 7f else (2f + (info.chapters / 4f))
            if (info.isInError) {
                // On error only the text changes; the progress bar keeps its previous values.
                binding.titleProgress.text = "??/??"
            } else {
                binding.titleProgressPerc.max = info.chapters
                setProgressCompat(binding.titleProgressPerc, info.chaptersCompleted, animated && progressed)
                binding.titleProgress.text = if (info.chaptersInDownload > 0)
                    binding.root.context.getString(R.string.desc_separator_with_download, info.chaptersCompleted, info.chapters, info.chaptersInDownload)
                else "${info.chaptersCompleted}/${info.chapters}"
                // A title counts as done only when it has at least one chapter and all are
                // completed; e.g. 12/12 dims the card, 0/0 does not.
                val done = info.chapters > 0 && info.chaptersCompleted == info.chapters
                binding.titleName.alpha = if (done) .4f else 1f
                binding.titleProgress.alpha = if (done) .28f else .7f
                binding.titleOriginalName.alpha = if (done) .28f else .7f
                binding.titleIcon.alpha = if (done) .4f else 1f
                binding.titleProgressPerc.alpha = if (done) .4f else 1f
            }
            progressed = true
            val icon = info.icon
            // Without an icon, a book drawable tinted with the divider color is shown.
            if (icon != null) binding.titleIcon.setImageBitmap(icon)
            else binding.titleIcon.setImageDrawable(colorizeDrawable(binding.root.context, R.drawable.book_small_icon, R.color.divider_color))
        }
    }
}
