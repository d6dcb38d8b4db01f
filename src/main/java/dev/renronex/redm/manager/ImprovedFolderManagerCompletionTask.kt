/*
 * Runnable that closes a batch of operations by calling onAllCompleted; classId 0 first refreshes
 * the selected title, and any other value then saves the selected title index.
 */
package dev.renronex.redm.manager

import dev.renronex.redm.manager.listeners.MultiOperationsListener
import dev.renronex.redm.preferences.ApplicationSettingsManager

class ImprovedFolderManagerCompletionTask(private val listener: MultiOperationsListener, private val classId: Int): Runnable {
    override fun run() {
        when (classId) {
            0 -> {
                ImprovedFolderManager.selectedTitleObject.update()
                listener.onAllCompleted()
            }

            else -> {
                listener.onAllCompleted()
                val index = ImprovedFolderManager.getSelectedTitleIndex()
                // commit() writes the preference synchronously on the calling thread, and its
                // boolean result is ignored.
                ApplicationSettingsManager.positionSettings.edit().putInt("title_num", index).commit()
            }
        }
    }
}
