/*
 * Confirms a pending delete by handing the list of ids to ImprovedFolderManagerDeleteTask on
 * AsyncExecutor, then closes the delete dialog that classId selects: chapter for 0, title for any
 * other value.
 */
package dev.renronex.redm.manager

import android.view.View
import dev.renronex.redm.helpers.AsyncExecutor
import dev.renronex.redm.manager.listeners.MultiOperationsListener

class ImprovedFolderManagerDeleteClickListener(
    private val manager: ImprovedFolderManager,
    private val list: ArrayList<*>,
    private val listener: MultiOperationsListener,
    private val classId: Int,
) : View.OnClickListener {

    override fun onClick(view: View?) {
        when (classId) {
            0 -> {
                // The cast is unchecked, so a list holding anything other than Int fails only when
                // the task reads an element.
                @Suppress("UNCHECKED_CAST")
                AsyncExecutor.execute(
                    ImprovedFolderManagerDeleteTask(list as ArrayList<Int>, listener, 1
                    )
                )
                manager.chapterDeleteDialog.dismiss()
            }
            else -> {
                @Suppress("UNCHECKED_CAST")
                AsyncExecutor.execute(
                    ImprovedFolderManagerDeleteTask(list as ArrayList<Int>, listener, 0
                    )
                )
                manager.titleDeleteDialog.dismiss()
            }
        }
    }
}
