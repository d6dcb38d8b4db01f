/*
 * Small listener classes shared by the title and chapter lists, each switching on an integer kind
 * to decide which object it drives. ViewHolderListener carries title update events to a title row
 * or to one of three fragments. The edit-mode, click and checkbox listeners keep rows, checkboxes
 * and the static selections of TitlesAdapter and ChaptersAdapter in step with
 * ImprovedFolderManager's edit mode. Click and checkbox listeners read bindingAdapterPosition at
 * event time, so a reused holder acts on the item it shows now.
 */
package dev.renronex.redm.adapters

import android.view.View
import androidx.core.view.isVisible
import com.google.android.material.checkbox.MaterialCheckBox
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import dev.renronex.redm.R
import dev.renronex.redm.activities.main.fragments.chapters.ChaptersFragment
import dev.renronex.redm.activities.main.fragments.home.HomeFragment
import dev.renronex.redm.activities.main.fragments.titles.TitlesFragment
import dev.renronex.redm.manager.ImprovedFolderManager
import dev.renronex.redm.manager.listeners.MultiOperationsListener
import dev.renronex.redm.manager.listeners.OnEditModeStateChangedListener
import dev.renronex.redm.manager.models.ImprovedTitleInfo

/** Title operations report per item (MultiOperationsListener) and per relayed result (OperationCallback). */
interface TitlesAdapterListener : MultiOperationsListener, TitlesAdapter.OperationCallback

/** Title update sink: classId 0 a TitlesAdapter.ViewHolder, 1 a ChaptersFragment, 2 a HomeFragment, 3 a TitlesFragment. */
class ViewHolderListener(@JvmField val classId: Int, @JvmField val outer: Any) {
    /**
     * Only kinds 0 and 3 react to an update starting; the others act only when it ends.
     */
    fun onUpdateStarted(info: ImprovedTitleInfo) {
        when (classId) {
            // The row says loading for a title not yet created and updating otherwise.
            0 -> (outer as TitlesAdapter.ViewHolder).setUnavailableStatus(if (info.isPostCreated) R.string.msg_updating else R.string.msg_loading)
            3 -> (outer as TitlesFragment).hideManagementPanel(true)
        }
    }

    fun onUpdated(info: ImprovedTitleInfo) {
        when (classId) {
            0 -> (outer as TitlesAdapter.ViewHolder).run {
                setAvailableStatus()
                setInfoOnCard(info, true)
            }
            1 -> (outer as ChaptersFragment).run {
                // Returns early if ca or the view is null. Otherwise every chapter row is redrawn,
                // and the empty-list text follows the chapter list.
                if (ca == null || view == null) return
                ca.notifyItemRangeChanged(0, ca.getItemCount())
                requireView().findViewById<View>(R.id.chapters_rv_empty_text).isVisible = ImprovedFolderManager.chapters.isEmpty()
            }
            2 -> (outer as HomeFragment).setTitleInfo(info, true)
            else -> dev.renronex.redm.manager.models.TitleUpdateRunnable(info, this, 6).run()
        }
    }

    fun onUpdateFailed(info: ImprovedTitleInfo) {
        // For every kind but 3, a failure redraws the same way as a finished update. The
        // TitlesFragment gets false here, where the start of an update passed true.
        if (classId == 3) (outer as TitlesFragment).hideManagementPanel(false) else onUpdated(info)
    }
}

/** Edit mode on/off: 0 a title row, 2 a chapter row (checkbox visibility), 1 a TitlesFragment (changed range reset, rows redrawn). */
class TitlesAdapterEditModeListener(private val classId: Int, private val owner: Any) : OnEditModeStateChangedListener {
    override fun onStateChanged(enabled: Boolean) {
        when (classId) {
            // Rows showing a busy message keep it; only available rows update their checkbox.
            0 -> (owner as TitlesAdapter.ViewHolder).run { if (!unavailable) setAvailableStatus() }
            // Turning edit mode on changes nothing here. Turning it off resets both changed-range
            // markers to -1 and redraws every row.
            1 -> if (!enabled) {
                TitlesFragment.minFromOfChanged = -1
                TitlesFragment.maxToOfChanged = -1
                (owner as TitlesFragment).ta.notifyDataSetChanged()
            }
            else -> (owner as ChaptersAdapter.ViewHolder).run { if (!unavailable) setAvailableStatus() }
        }
    }
}

/** Row click: in edit mode toggles the checkbox; otherwise 0 opens the title, 5 opens the chapter. */
class TitlesAdapterClickListener(private val adapter: Any, private val kind: Int, private val holder: Any) : View.OnClickListener {
    override fun onClick(v: View) {
        if (kind == 0) {
            val h = holder as TitlesAdapter.ViewHolder
            // In edit mode the click only toggles a visible checkbox, which row 0 and busy rows
            // hide. The toggle then runs TitlesAdapterCheckedListener.
            if (ImprovedFolderManager.isInEditMode()) {
                if (h.binding.titleCheckbox.isVisible) h.binding.titleCheckbox.toggle()
            } else if (!h.unavailable) (adapter as TitlesAdapter).context.openTitle(h.bindingAdapterPosition)
        } else {
            val h = holder as ChaptersAdapter.ViewHolder
            if (ImprovedFolderManager.isInEditMode()) {
                if (h.chapterCheckBox.isVisible) h.chapterCheckBox.toggle()
            } else if (!h.unavailable) (adapter as ChaptersAdapter).context.openChapter(h.bindingAdapterPosition)
        }
    }
}

/** Long click on a chapter row: a dialog with edit and delete. */
class TitlesAdapterLongClickListener(private val adapter: ChaptersAdapter, private val holder: ChaptersAdapter.ViewHolder, private val kind: Int) : View.OnLongClickListener {
    override fun onLongClick(v: View): Boolean {
        // Returns false so the long click is not consumed in edit mode or on a busy row.
        if (ImprovedFolderManager.isInEditMode() || holder.unavailable) return false
        val dialog = MaterialAlertDialogBuilder(v.context, R.style.ThemeOverlay_Material3_MaterialAlertDialog_Centered)
            .setTitle(holder.chapterName.text)
            .setPositiveButton(R.string.btn_edit, null)
            .setNegativeButton(R.string.btn_delete, null).show()
        // The buttons were built with null handlers and get theirs only after show, when they
        // exist, so each handler can be given the dialog itself.
        dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).setOnClickListener(ChapterDialogClickListener(adapter, dialog, holder, 0))
        dialog.getButton(android.content.DialogInterface.BUTTON_NEGATIVE).setOnClickListener(ChapterDialogClickListener(adapter, dialog, holder, 1))
        return true
    }
}

/** Checkbox: adds or removes the row's item in the adapter's static selection, then tells the listener. */
class TitlesAdapterCheckedListener(private val adapter: Any, private val holder: Any, private val kind: Int) : MaterialCheckBox.OnCheckedStateChangedListener {
    override fun onCheckedStateChangedListener(checkBox: MaterialCheckBox, state: Int) {
        val checked = state == MaterialCheckBox.STATE_CHECKED
        if (kind == 0) {
            val pos = (holder as TitlesAdapter.ViewHolder).bindingAdapterPosition
            // Negative when the holder is no longer bound to a position; the event is then
            // dropped.
            if (pos < 0) return
            val item = ImprovedFolderManager.titles[pos]
            // The contains check keeps an item from being selected twice.
            if (checked) { if (item !in TitlesAdapter.selectedItems) TitlesAdapter.selectedItems.add(item) } else TitlesAdapter.selectedItems.remove(item)
            (adapter as TitlesAdapter).itemsChangedListener?.invoke()
        } else {
            val pos = (holder as ChaptersAdapter.ViewHolder).bindingAdapterPosition
            if (pos < 0) return
            val item = ImprovedFolderManager.chapters[pos]
            if (checked) { if (item !in ChaptersAdapter.selectedItems) ChaptersAdapter.selectedItems.add(item) } else ChaptersAdapter.selectedItems.remove(item)
            (adapter as ChaptersAdapter).itemsChangedListener?.invoke()
        }
    }
}
