/*
 * Applies an edit dialog's fields by reading the inputs into one Bundle, queuing a background task
 * for the single item itemId, and then dismissing the dialog. classId 0 reads the title edit
 * dialog and runs ApplicationCompat.ApplicationTask, while every other value reads the chapter
 * edit dialog and runs ImprovedFolderManagerMultiTask with the manager's activity.
 */
package dev.renronex.redm.manager

import android.os.Bundle
import android.view.View
import android.widget.Spinner
import com.google.android.material.materialswitch.MaterialSwitch
import com.google.android.material.textfield.TextInputEditText
import dev.renronex.redm.R
import dev.renronex.redm.compats.ApplicationCompat
import dev.renronex.redm.helpers.AsyncExecutor
import dev.renronex.redm.manager.listeners.MultiOperationsListener

class ImprovedFolderManagerEditClickListener(
    private val manager: ImprovedFolderManager,
    private val itemId: Int,
    private val listener: MultiOperationsListener,
    private val classId: Int,
) : View.OnClickListener {

    override fun onClick(view: View?) {
        when (classId) {
            0 -> {
                // Announces one operation against the current chapter count before the task
                // starts; nothing is sent when chapterQueryListener is null.
                manager.chapterQueryListener?.onOneBegin(ImprovedFolderManager.chapters.size, null)

                val bundle = Bundle()

                with(manager.titleEditDialog) {
                    // With itemId 0 only the link is written, so the bundle carries no name or
                    // originalName keys.
                    if (itemId != 0) {
                        // The !! assumes these views exist in the dialog's layout; a missing one
                        // throws before any task is queued.
                        val name = findViewById<TextInputEditText>(R.id.new_name)!!.text.toString()
                        val originalName = findViewById<TextInputEditText>(R.id.title_original_name)!!.text.toString()

                        bundle.putString("name", name)
                        bundle.putString("originalName", originalName)
                    }
                    val link = findViewById<TextInputEditText>(R.id.title_link)!!.text.toString()

                    bundle.putString("link", link)
                }
                AsyncExecutor.execute(
                    ApplicationCompat.ApplicationTask(
                        arrayListOf(itemId), listener,
                        arrayListOf(bundle), 6
                    )
                )
                // Dismissed only after every field has been read, since the values come from this
                // dialog's views.
                manager.titleEditDialog.dismiss()
            }
            else -> {
                manager.chapterQueryListener?.onOneBegin(ImprovedFolderManager.chapters.size, null)

                val bundle = Bundle()

                with(manager.chapterEditDialog) {
                    val name = findViewById<TextInputEditText>(R.id.new_name)!!.text.toString()
                    // The title is stored as the spinner's selected position, not as a name or id.
                    val title = findViewById<Spinner>(R.id.title_select)!!.selectedItemPosition
                    val unpackOnSD = findViewById<MaterialSwitch>(R.id.save_on_sd_switch)!!.isChecked

                    bundle.putString("name", name)
                    bundle.putInt("title", title)
                    bundle.putBoolean("unpackOnSD", unpackOnSD)
                }
                AsyncExecutor.execute(
                    ImprovedFolderManagerMultiTask(
                        arrayListOf(itemId), arrayListOf(bundle),
                        listener, manager.activity, 0
                    )
                )
                manager.chapterEditDialog.dismiss()
            }
        }
    }
}
