/*
 * Answers the chapter unpack dialog for the head of manager.chapterQuery: classId 0 accepts the
 * entry and any other value skips it. Without the do-for-all box, each press handles one entry,
 * removes it, and then either shows the next entry or dismisses the dialog once the queue is
 * empty. With the box checked, accepting hands the rest to a CompatTask with one shared bundle,
 * while skipping clears the queue.
 */
package dev.renronex.redm.manager

import android.os.Bundle
import android.view.View
import android.widget.Spinner
import com.google.android.material.checkbox.MaterialCheckBox
import com.google.android.material.materialswitch.MaterialSwitch
import com.google.android.material.textfield.TextInputEditText
import dev.renronex.redm.R
import dev.renronex.redm.compats.CompatTask
import dev.renronex.redm.helpers.AsyncExecutor
import dev.renronex.redm.preferences.ApplicationSettingsManager

class ImprovedFolderManagerUnpackClickListener(
    private val manager: ImprovedFolderManager,
    private val classId: Int
) : View.OnClickListener {

    override fun onClick(view: View?) {
        when (classId) {
            0 -> {
                val chapterUnpackDialog = manager.chapterUnpackDialog
                // The !! calls assume the dialog's layout holds these views.
                val doForAllCheckBox = chapterUnpackDialog.findViewById<MaterialCheckBox>(R.id.do_for_all_button)!!
                if (!doForAllCheckBox.isChecked) {
                    val bundle = Bundle().apply {
                        putString("name", chapterUnpackDialog.findViewById<TextInputEditText>(R.id.new_name)!!.text.toString())
                        // The new chapter's sort value comes from internal_last_id in the manager
                        // settings, and the page fields start at 0 with maxScrolled 1.
                        putInt("sort", ApplicationSettingsManager.managerSettings.getInt("internal_last_id", 0))
                        putInt("page", 0)
                        putInt("maxScrolled", 1)
                        putInt("scrolledUntil", 0)
                        putInt("title", chapterUnpackDialog.findViewById<Spinner>(R.id.title_select)!!.selectedItemPosition)
                        putBoolean("unpackOnSD", chapterUnpackDialog.findViewById<MaterialSwitch>(R.id.save_on_sd_switch)!!.isChecked)
                    }
                    val chapterQuery = manager.chapterQuery
                    // Reads the head entry before the removeAt below; an empty queue would throw
                    // here.
                    ImprovedFolderManager.addChapter(
                        manager.activity, chapterQuery[0], bundle,
                        ChapterQueryAddCallback(manager, 0)
                    )
                    chapterQuery.removeAt(0)

                    if (chapterQuery.isEmpty()) chapterUnpackDialog.dismiss()
                    else manager.nextInChapterQuery()
                } else {
                    val bundle = Bundle().apply {
                        // Records whether the name was left as the original, comparing the field's
                        // text with chapterQueryOriginalName.
                        putBoolean("nameIsDefault", chapterUnpackDialog.findViewById<TextInputEditText>(R.id.new_name)!!.text.toString() == manager.chapterQueryOriginalName)
                        putString("name", chapterUnpackDialog.findViewById<TextInputEditText>(R.id.new_name)!!.text.toString())
                        putInt("title", chapterUnpackDialog.findViewById<Spinner>(R.id.title_select)!!.selectedItemPosition)
                        putBoolean("unpackOnSD", chapterUnpackDialog.findViewById<MaterialSwitch>(R.id.save_on_sd_switch)!!.isChecked)
                    }
                    chapterUnpackDialog.dismiss()
                    // Sets the owner's chapterUnpackMode to 2 before the task is queued; the !!
                    // throws if chapterQueryListener is null.
                    manager.chapterQueryListener!!.owner.chapterUnpackMode = 2
                    AsyncExecutor.execute(
                        CompatTask(manager, 11, bundle)
                    )
                }
            }
            else -> {
                val chapterUnpackDialog = manager.chapterUnpackDialog
                val doForAllCheckBox = chapterUnpackDialog.findViewById<MaterialCheckBox>(R.id.do_for_all_button)!!
                val chapterQuery = manager.chapterQuery
                if (!doForAllCheckBox.isChecked) {
                    // Skipping only drops the head entry; nothing is added for it.
                    chapterQuery.removeAt(0)
                    if (chapterQuery.isEmpty()) chapterUnpackDialog.dismiss()
                    else manager.nextInChapterQuery()
                } else {
                    // With do-for-all, skipping discards every remaining entry at once.
                    chapterQuery.clear()
                    chapterUnpackDialog.dismiss()
                }
            }
        }
    }
}
