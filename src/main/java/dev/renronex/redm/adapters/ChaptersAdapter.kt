/*
 * Binds the shared static list ImprovedFolderManager.chapters into RecyclerView rows and runs
 * single-chapter edit and delete actions. A row is filled once in the payload overload of
 * onBindViewHolder, guarded by ViewHolder.initialized; that bind registers the row's
 * ChapterUpdateListener on its chapter and its edit-mode listener with ImprovedFolderManager, and
 * onViewRecycled removes both and blanks the row. Rebinding an initialized row, or binding with
 * payloads, does nothing, so later changes reach the row through those listeners.
 * simulateDialogButtonClick turns a dialog choice into folderManager.editChapter or deleteChapter
 * with a callback that updates the row and notifies removals.
 */
package dev.renronex.redm.adapters

import dev.renronex.redm.helpers.colorizeDrawable
import dev.renronex.redm.helpers.setColorizedIcon
import dev.renronex.redm.helpers.setText
import dev.renronex.redm.helpers.setProgressCompat
import dev.renronex.redm.helpers.validateHW
import dev.renronex.redm.helpers.enumOrdinal
import android.graphics.Bitmap
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.Spinner
import android.widget.TextView

import androidx.annotation.StringRes
import androidx.fragment.app.FragmentActivity
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.card.MaterialCardView
import com.google.android.material.checkbox.MaterialCheckBox
import com.google.android.material.imageview.ShapeableImageView
import com.google.android.material.materialswitch.MaterialSwitch
import com.google.android.material.progressindicator.LinearProgressIndicator
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textview.MaterialTextView

import dev.renronex.redm.R
import dev.renronex.redm.activities.main.MainActivity
import dev.renronex.redm.helpers.AsyncExecutor
import dev.renronex.redm.manager.ImprovedFolderManager
import dev.renronex.redm.manager.listeners.MultiOperationsListener
import dev.renronex.redm.manager.models.ImprovedChapterInfo
import dev.renronex.redm.preferences.ApplicationSettingsManager

class ChaptersAdapter(activity: FragmentActivity) : RecyclerView.Adapter<ChaptersAdapter.ViewHolder>() {

    /**
     * Selected chapters live in a companion, so every adapter instance sees the same list; bind
     * time checks it with contains, so a selection survives row recycling.
     */
    companion object {
        @JvmField
        val selectedItems = ArrayList<ImprovedChapterInfo>()
    }

    /**
     * Captured in onAttachedToRecyclerView; simulateDialogButtonClick asserts it non-null, so that
     * method must not run before the adapter is attached.
     */
    var recyclerView: RecyclerView? = null
    val folderManager: ImprovedFolderManager
    /**
     * The constructor casts the activity, so any FragmentActivity other than MainActivity throws
     * ClassCastException here.
     */
    val context: MainActivity = activity as MainActivity
    @JvmField var mode = 0
    var itemsChangedListener: (() -> Unit)? = null

    /**
     * Each adapter builds its own ImprovedFolderManager, which supplies the title spinner adapter
     * and the edit and delete operations used below.
     */
    init {
        this.folderManager = ImprovedFolderManager(context)
    }

    /**
     * The row count reads the static chapter list directly, so every change to that list must be
     * followed by a notify call or positions go out of step.
     */
    override fun getItemCount(): Int {
        return ImprovedFolderManager.chapters.size
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        this.recyclerView = recyclerView
    }

    /**
     * Holders start uninitialized with a placeholder icon and blank texts; the edit-mode listener
     * is created once per holder, and that same instance is added at bind and removed at recycle.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_chapter_list, parent, false)
        val holder = ViewHolder(view)
        holder.initialized = false
        val chapterIcon = colorizeDrawable(context, R.drawable.manga_small_icon, R.color.divider_color)
        holder.chapterIcon.setImageDrawable(chapterIcon)
        holder.chapterName.text = ""
        holder.chapterTitleName.text = ""
        holder.chapterProgress.text = ""
        holder.editModeListener = TitlesAdapterEditModeListener(2, holder)
        return holder
    }

    /**
     * RecyclerView's three-argument onBindViewHolder calls this two-argument form by default; that
     * overload is overridden below and does all the work, so this one only fills the abstract
     * member.
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {

    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int, payloads: MutableList<Any>) {
        // Any bind with payloads is ignored entirely; only full binds fill the row.
        if (payloads.isNotEmpty()) return

        // Setup runs once per holder until onViewRecycled clears initialized, which keeps the
        // listeners below from being registered twice on repeated binds.
        if (!holder.initialized) {
            val chapters = ImprovedFolderManager.chapters
            val chapter = chapters[position]
            holder.chapterName.text = chapter.name
            holder.chapterTitleName.text = ImprovedFolderManager.selectedTitleObject.name
            holder.initialized = true

            holder.itemView.setOnClickListener(
                TitlesAdapterClickListener(this, 5, holder)
            )

            // Kept on the holder because setUnavailableStatus detaches long-click handling and
            // setAvailableStatus reattaches this same instance.
            holder.longClickListener = TitlesAdapterLongClickListener(
                this, holder, 1
            )

            holder.itemView.setOnLongClickListener(holder.longClickListener)

            // Only ordinals 0 and 1 set a drawable; any other value keeps the previous one.
            val storageType = enumOrdinal(chapters[holder.adapterPosition].storage)
            val storageIcon = holder.storageIcon

            // 0: device storage, 1: external storage
            when (storageType) {
                0 ->
                    storageIcon.setImageDrawable(ResourcesCompat.getDrawable(
                        holder.storageIcon.context.resources, R.drawable.smartphone_chapter_icon, null
                    ))

                1 ->
                    storageIcon.setImageDrawable(ResourcesCompat.getDrawable(
                        holder.storageIcon.context.resources, R.drawable.sd_card_chapter_icon, null
                    ))
            }

            // The storage icon is hidden whenever no external storage is available.
            if (!ImprovedFolderManager.anyExternalAvailable) holder.storageIcon.visibility = View.GONE

            // The checkbox state is restored before the checked listener is added in the next
            // step, so this setCheckedState cannot reach that listener.
            if (chapters[holder.adapterPosition] in selectedItems) {
                holder.chapterCheckBox.setCheckedState(MaterialCheckBox.STATE_CHECKED)
            } else {
                holder.chapterCheckBox.setCheckedState(MaterialCheckBox.STATE_UNCHECKED)
            }

            holder.chapterCheckBox.addOnCheckedStateChangedListener(
                TitlesAdapterCheckedListener(this, holder, 1)
            )

            // lastChapter lets onViewRecycled find the chapter to detach from after positions
            // shift; the contains check avoids adding the holder's listener twice to the same
            // chapter.
            holder.lastChapter = chapter
            if (!chapter.updateListeners.contains(holder.listener)) chapter.updateListeners.add(holder.listener)
            // The !! relies on onCreateViewHolder having set editModeListener.
            ImprovedFolderManager.editModeStateChangedListeners.add(holder.editModeListener!!)

            // A chapter in download shows the downloading status and returns before setInfoOnCard;
            // its progress is drawn by the downloading branch of ChapterUpdateListener.onUpdated.
            if (chapter.isInDownload) {
                holder.setUnavailableStatus(R.string.msg_downloading)
                setColorizedIcon(holder.chapterIcon, R.drawable.downloadable_icon_small, R.color.divider_color)
                return
            }

            // Status bits: 1 deleting, 2 unpacking, 4 moving
            if (!chapter.isPostCreated) {
                // Neither path here calls setInfoOnCard, so the row shows only the name set above
                // and the status message; the loading path also starts chapter.update().
                if ((chapter.status and 2) == 2) holder.setUnavailableStatus(R.string.msg_unpacking)
                else {
                    holder.setUnavailableStatus(R.string.msg_loading)
                    chapter.update()
                }
            } else {
                // Checks run in the order updating, deleting, moving, so a status of 5 (bits 1 and
                // 4) shows deleting. setInfoOnCard writes progress text only when status is 0 or
                // the chapter is in error, so a deleting or moving message stays.
                if (chapter.updateTask.isRunning) holder.setUnavailableStatus(R.string.msg_updating)
                else {
                    val status = chapter.status
                    if ((status and 1) == 1)
                        holder.setUnavailableStatus(R.string.msg_deleting)
                    else if ((status and 4) == 4)
                        holder.setUnavailableStatus(R.string.msg_moving)
                    else holder.setAvailableStatus()
                }

                ViewHolder.setInfoOnCard(holder, chapter, false)
            }
        }
    }

    /**
     * Undoes what the first bind registered: the edit-mode listener and, if the remembered chapter
     * is still in the list, the row's update listener; the chapter may have been removed, hence
     * the contains check. Resetting the flags makes the next bind run the full setup again.
     */
    override fun onViewRecycled(holder: ViewHolder) {
        val listener = holder.editModeListener
        ImprovedFolderManager.editModeStateChangedListeners.remove(listener!!)

        val chapters = ImprovedFolderManager.chapters
        if (chapters.contains(holder.lastChapter)) {
            chapters[chapters.indexOf(holder.lastChapter)].updateListeners.remove(holder.listener)
        }

        holder.initialized = false
        holder.progressed = false
        holder.unavailable = false
        holder.failure = false

        // Dropping checked listeners keeps them from piling up on the holder across binds.
        holder.chapterCheckBox.clearOnCheckedStateChangedListeners()
        holder.chapterName.text = ""
        holder.chapterTitleName.text = ""
        holder.chapterProgress.text = ""
        setColorizedIcon(holder.chapterIcon, R.drawable.manga_small_icon, R.color.divider_color)
    }

    override fun onViewAttachedToWindow(holder: ViewHolder) { }

    override fun onViewDetachedFromWindow(holder: ViewHolder) { }

    /**
     * The row at position must be laid out: findViewByPosition returns null for an item that is
     * not, and the !! then throws. enumOrdinal(buttonID) is matched against 0 and 1, while
     * ChapterDialogClickListener sends 1 or 2.
     */
    fun simulateDialogButtonClick(position: Int, buttonID: Int) {
        val recyclerView = recyclerView!!
        val itemView = recyclerView.layoutManager!!.findViewByPosition(position)!!
        val viewHolder = recyclerView.getChildViewHolder(itemView) as ViewHolder

        // 0: edit, 1: delete
        when (enumOrdinal(buttonID)) {
            0 -> {
                val viewLayout = context.layoutInflater.inflate(
                    R.layout.dialog_chapter_info_edit, null
                )

                (viewLayout.findViewById<View>(R.id.save_on_sd_tv) as MaterialTextView).setText(
                    R.string.ttl_move_on_sd_dialog
                )
                (viewLayout.findViewById<View>(R.id.save_settings_tv) as MaterialTextView).setText(
                    R.string.desc_place_settings_dialog
                )

                (viewLayout.findViewById<View>(R.id.title_select) as Spinner).adapter =
                    folderManager.titleSelectAdapter
                (viewLayout.findViewById<View>(R.id.title_select) as Spinner).setSelection(
                    ImprovedFolderManager.getSelectedTitleIndex()
                )

                if (viewLayout.parent != null) {
                    (viewLayout.parent as ViewGroup).removeView(viewLayout)
                }

                (viewLayout.findViewById<View>(R.id.new_name) as TextInputEditText).setText(ImprovedFolderManager.chapters[position].name)
                // Stored value 2 is the external storage
                (viewLayout.findViewById<View>(R.id.save_on_sd_switch) as MaterialSwitch).isChecked = ImprovedFolderManager.chapters[position].storage == 2

                // The storage switch is disabled, and its button drawn at half opacity, whenever
                // no external storage is available.
                viewLayout.findViewById<View>(R.id.save_on_sd_switch).isEnabled = ImprovedFolderManager.anyExternalAvailable
                if (ImprovedFolderManager.anyExternalAvailable) viewLayout.findViewById<View>(R.id.save_on_sd_button).alpha = 1.0f
                else viewLayout.findViewById<View>(R.id.save_on_sd_button).alpha = 0.5f

                // The position is read once before the work is queued, so editChapter gets the
                // row's position at click time.
                val holderPos = viewHolder.adapterPosition
                val editListener = object : MultiOperationsListener {
                    // A bundle with move true shows the moving status and any other bundle the
                    // updating status; a null bundle leaves the row as it is.
                    override fun onOneBegin(position: Int, data: Bundle?) {
                        if (data != null) {
                            val moving = data.getBoolean("move", false)
                            if (!moving) viewHolder.setUnavailableStatus(R.string.msg_updating)
                            else viewHolder.setUnavailableStatus(R.string.msg_moving)
                        }
                    }

                    override fun onOneFailed(position: Int, e: Exception) {
                        context.showExternallySnackbar(R.string.msg_edit_chapter_failed, R.drawable.error_icon_filled)
                        Log.w("Chapters adapter", "When chapter edits, he throws an error", e)
                    }

                    override fun onOneCompleted(position: Int) {
                        // Only a completion position of -1 removes the row, at the holder's
                        // current adapterPosition rather than the callback's value, and then marks
                        // that slot changed.
                        if (position == -1) {
                            notifyItemRemoved(viewHolder.adapterPosition)
                            notifyItemRangeChanged(viewHolder.adapterPosition, 1)
                        }
                    }

                    override fun onAllCompleted() {
                        context.showExternallySnackbar(R.string.msg_edit_chapter_success, R.drawable.success_icon_filled)
                    }
                }
                AsyncExecutor.executeOnMainThread { folderManager.editChapter(holderPos, editListener) }
            }
            // Deletes only the row's current position, wrapped in a one-item list; the row is
            // marked deleting when the operation begins, and removal is notified at the position
            // the callback reports.
            1 -> {
                val deletePosition = viewHolder.adapterPosition
                folderManager.deleteChapter(ArrayList(listOf(deletePosition)), object : MultiOperationsListener {
                    override fun onOneBegin(position: Int, data: Bundle?) {
                        viewHolder.setUnavailableStatus(R.string.msg_deleting)
                    }

                    override fun onOneFailed(position: Int, e: Exception) {
                        context.showExternallySnackbar(R.string.msg_edit_chapter_failed, R.drawable.error_icon_filled)
                        Log.w("Chapters adapter", "When chapter edits, he throws an error", e)
                    }

                    override fun onOneCompleted(position: Int) {
                        notifyItemRemoved(position)
                        notifyItemRangeChanged(position, 1)
                    }

                    override fun onAllCompleted() {
                        context.showExternallySnackbar(R.string.msg_delete_chapter_success, R.drawable.success_icon_filled)
                    }
                })
            }
        }
    }

    /**
     * Holds the row views plus per-row state; listener is a type-0 ChapterUpdateListener tied to
     * this holder for its whole life and moved between chapters at bind and recycle.
     */
    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        val cardView: MaterialCardView = view.findViewById(R.id.chapter_card)
        val chapterName: TextView = view.findViewById(R.id.chapter_name)
        val chapterTitleName: TextView = view.findViewById(R.id.chapter_title_name)
        val chapterProgress: TextView = view.findViewById(R.id.chapter_progress)
        val chapterCheckBox: MaterialCheckBox = view.findViewById(R.id.chapter_checkbox)

        val chapterProgressBar: LinearProgressIndicator = view.findViewById(R.id.chapter_progress_perc)
        val chapterIcon: ShapeableImageView = view.findViewById(R.id.chapter_icon)
        val storageIcon: ImageView = view.findViewById(R.id.chapter_storage_iv)

        val listener: ChapterUpdateListener = ChapterUpdateListener(0, this)
        var lastChapter: ImprovedChapterInfo? = null
        var editModeListener: TitlesAdapterEditModeListener? = null
        var longClickListener: TitlesAdapterLongClickListener? = null

        /**
         * initialized guards the one-time bind setup; unavailable is set by the two status
         * methods; progressed stays false until the first setInfoOnCard, whose progress-bar calls
         * pass progressed && toText; failure is written by ChapterUpdateListener.
         */
        var initialized: Boolean = false
        @JvmField
        var unavailable: Boolean = false
        var progressed = false
        var failure = false

        init {
            chapterProgressBar.validateHW()
            cardView.validateHW()
        }

        /**
         * Title and progress texts get 70% of the given alpha, so the 0.4 used for finished
         * chapters dims them to 0.28.
         */
        fun setAlpha(alpha: Float) {
            chapterName.alpha = alpha
            chapterTitleName.alpha = alpha * 0.7f
            chapterProgress.alpha = alpha * 0.7f
            chapterProgressBar.alpha = alpha
            chapterIcon.alpha = alpha
            storageIcon.alpha = alpha
        }

        /**
         * Blocks long-press selection while the chapter is busy; setAvailableStatus restores the
         * stored longClickListener.
         */
        fun setUnavailableStatus(@StringRes message: Int) {
            unavailable = true
            chapterProgress.setText(message)
            chapterProgressBar.isIndeterminate = true

            // Both branches hide the checkbox; in edit mode the storage icon is hidden as well,
            // and outside it the icon keeps its visibility.
            if (ImprovedFolderManager.isInEditMode()) {
                chapterCheckBox.visibility = View.GONE
                storageIcon.visibility = View.GONE
            } else {
                chapterCheckBox.visibility = View.GONE
            }

            itemView.setOnLongClickListener(null)
        }

        fun setAvailableStatus() {
            unavailable = false
            chapterProgressBar.isIndeterminate = false

            // Edit mode shows the checkbox in place of the storage icon; otherwise the checkbox is
            // hidden and the icon is shown only when external storage exists, else its visibility
            // is left as it was.
            if (ImprovedFolderManager.isInEditMode()) {
                chapterCheckBox.visibility = View.VISIBLE
                storageIcon.visibility = View.GONE
            } else {
                chapterCheckBox.visibility = View.GONE
                if (ImprovedFolderManager.anyExternalAvailable) storageIcon.visibility = View.VISIBLE
            }

            itemView.setOnLongClickListener(longClickListener)
        }

        companion object {
            /**
             * Fills name, progress, storage icon, chapter icon and card elevation from chapter;
             * toText true writes text through the setText helper and can pass a true third
             * argument to setProgressCompat, while false writes straight to the TextView.
             */
            fun setInfoOnCard(holder: ViewHolder, chapter: ImprovedChapterInfo, toText: Boolean) {
                if (toText) setText(holder.chapterName, chapter.name)
                else holder.chapterName.setText(chapter.name)

                // Skip settings trim the count only when pages exceeds skip_pages_begin plus
                // skip_pages_end. Example: 20 pages, begin 2, end 3, lastPageOpened 5: addOnPage
                // 1, cutOnPage 2, cutOnRealPage 5, countPages 15, currentPage min(5 + 1 - 2, 15) =
                // 4, shown as 4/15. With 4 pages nothing is cut and currentPage is min(6, 4) = 4,
                // so the card reads 4/4 and is dimmed.
                val addOnPage = if (chapter.lastPageOpened - ApplicationSettingsManager.settings.getInt("skip_pages_begin", 0) > 0) 1 else 0
                val cutOnPage =
                    if (chapter.pages > ApplicationSettingsManager.settings.getInt("skip_pages_begin", 0) +
                        ApplicationSettingsManager.settings.getInt("skip_pages_end", 0)) ApplicationSettingsManager.settings.getInt("skip_pages_begin", 0) else 0

                val cutOnRealPage =
                    if (chapter.pages > ApplicationSettingsManager.settings.getInt("skip_pages_begin", 0) +
                        ApplicationSettingsManager.settings.getInt("skip_pages_end", 0)) ApplicationSettingsManager.settings.getInt("skip_pages_begin", 0) +
                                ApplicationSettingsManager.settings.getInt("skip_pages_end", 0) else 0

                val countPages = chapter.pages - cutOnRealPage
                val currentPage = Math.min(chapter.lastPageOpened + addOnPage - cutOnPage, countPages)

                // In error only the text changes; with a nonzero status nothing in this block
                // runs, so the message set by setUnavailableStatus stays.
                if (chapter.isInError) {
                    if (toText) setText(holder.chapterProgress, "??/??")
                    else holder.chapterProgress.setText("??/??")
                } else if (chapter.status == 0) {
                    // Single-page chapters use scroll position instead of pages:
                    // lastPageScrolledUntil 750 of lastPageLength 1000 sets the bar to 750 of 1000
                    // and the text to 75%, capped at 100; reaching the length dims the card.
                    if (chapter.pages == 1) {
                        holder.chapterProgressBar.max = chapter.lastPageLength
                        setProgressCompat(
                            holder.chapterProgressBar, chapter.lastPageScrolledUntil, holder.progressed && toText
                        )

                        holder.setAlpha(
                            if (chapter.lastPageScrolledUntil >= chapter.lastPageLength) 0.4f else 1f
                        )

                        var percProgress = Math.round(chapter.lastPageScrolledUntil.toFloat() /
                                chapter.lastPageLength * 100f)
                        if (percProgress > 100) percProgress = 100
                        if (toText) setText(holder.chapterProgress, "$percProgress%")
                        else holder.chapterProgress.setText("$percProgress%")
                    } else {
                        holder.chapterProgressBar.max = countPages
                        setProgressCompat(
                            holder.chapterProgressBar, currentPage, holder.progressed && toText
                        )

                        // Finished chapters are dimmed to 0.4; the text clamps a negative
                        // currentPage to 0, while the bar receives the raw value.
                        holder.setAlpha(if (currentPage >= countPages) 0.4f else 1f)
                        if (toText) setText(holder.chapterProgress, "${Math.max(currentPage, 0)}/$countPages")
                        else holder.chapterProgress.setText("${Math.max(currentPage, 0)}/$countPages")
                    }
                }

                // Set after the first fill, so later calls with toText true pass true to
                // setProgressCompat.
                holder.progressed = true
                val storageType = enumOrdinal(chapter.storage)
                val storageIcon = holder.storageIcon

                // 0: device storage, 1: external storage
                when (storageType) {
                    0 ->
                        storageIcon.setImageDrawable(ResourcesCompat.getDrawable(
                            holder.storageIcon.context.resources, R.drawable.smartphone_chapter_icon, null
                        ))

                    1 ->
                        storageIcon.setImageDrawable(ResourcesCompat.getDrawable(
                            holder.storageIcon.context.resources, R.drawable.sd_card_chapter_icon, null
                        ))
                }

                val iconBitmap: Bitmap? = chapter.icon
                val holderIcon = holder.chapterIcon

                // The type icon is used when there is no bitmap or remove_chapters_icons is on;
                // only type ordinals 0 to 4 are mapped, so another value keeps the current
                // drawable.
                if (iconBitmap == null || ApplicationSettingsManager.settings.getBoolean(
                        "remove_chapters_icons", false
                )) {
                    when (enumOrdinal(chapter.type)) {
                        0 ->
                            setColorizedIcon(holderIcon, R.drawable.unknown_chapter_small_icon, R.color.divider_color)
                        1 ->
                            setColorizedIcon(holderIcon, R.drawable.text_small_icon, R.color.divider_color)
                        2 ->
                            setColorizedIcon(holderIcon, R.drawable.manga_small_icon, R.color.divider_color)
                        3 ->
                            setColorizedIcon(holderIcon, R.drawable.multi_type_small_icon, R.color.divider_color)
                        4 ->
                            setColorizedIcon(holderIcon, R.drawable.pdf_chapter_small_icon, R.color.divider_color)
                    }
                } else {
                    // prepareToDraw asks the bitmap to build its drawing caches before it is
                    // shown.
                    iconBitmap.prepareToDraw()
                    holderIcon.setImageBitmap(iconBitmap)
                }

                val pages = chapter.pages
                // Elevation grows with page count: 2 + pages / 6 gives 2 for 0 pages, 4 for 12 and
                // 7 for 30, and every chapter above 30 pages stays at 7, so the two branches meet
                // at 30.
                if (pages <= 30) {
                    holder.cardView.cardElevation = 2f + pages.toFloat() / 6f
                } else {
                    holder.cardView.cardElevation = 7f
                }
            }
        }
    }
}
