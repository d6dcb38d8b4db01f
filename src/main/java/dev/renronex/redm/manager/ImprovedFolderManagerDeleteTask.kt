/*
 * Deletes the titles (classId 0) or chapters (any other classId) at the given indexes. Indexes are
 * turned into objects first. Each object then gets its status bit, a CompatTask, storage
 * accounting and file deletion. The list removal and onOneCompleted are posted through
 * AsyncExecutor.executeOnMainThread, and a completion task is queued after all items.
 */
package dev.renronex.redm.manager

import dev.renronex.redm.compats.CompatTask
import dev.renronex.redm.helpers.AsyncExecutor
import dev.renronex.redm.manager.listeners.MultiOperationsListener
import dev.renronex.redm.manager.models.ImprovedChapterInfo
import dev.renronex.redm.manager.models.ImprovedTitleInfo
import dev.renronex.redm.helpers.delete

class ImprovedFolderManagerDeleteTask(
    private val items: ArrayList<Int>,
    private val listener: MultiOperationsListener,
    private val classId: Int
): Runnable {
    override fun run() {
        when (classId) {
            0 -> {
                val itemsToRemove = ArrayList<ImprovedTitleInfo>()
                val titles = ImprovedFolderManager.titles

                // Each index must be valid for the list as it is now; an index out of range throws
                // before any file is deleted.
                for (item in items) {
                    itemsToRemove.add(titles[item])
                    // Deleting the selected title moves the selection to index 0 first.
                    if (ImprovedFolderManager.selectedTitleObject == titles[item]) ImprovedFolderManager.selectTitle(0)
                }

                // Items are held as objects, since each posted removal shifts the indexes of later
                // entries.
                for (item in itemsToRemove) {
                    // Set the lowest status bit before the item is removed
                    if (item.status and 1 != 1) item.status = item.status or 1
                    AsyncExecutor.executeOnMainThread(CompatTask(listener, 13, item))
                    val paths = item.paths
                    for (path in paths) {
                        ImprovedFolderManager.removeFileFromStorageSpace(path!!.path)
                    }
                    // paths[0] is always deleted, and paths[1] only while the first SD storage is
                    // valid, so sdStorages must hold at least one entry.
                    delete(paths[0]!!.path)
                    if (ImprovedFolderManager.sdStorages[0].valid()) delete(paths[1]!!.path)
                    // indexOf yields -1 if the item is no longer in the list.
                    val index = titles.indexOf(item)
                    AsyncExecutor.executeOnMainThread { titles.remove(item); listener.onOneCompleted(index) }
                }
                // classId 1 makes the completion task store the selected title index.
                AsyncExecutor.executeOnMainThread(ImprovedFolderManagerCompletionTask(listener, 1))
            }

            else -> {
                val itemsToRemove = ArrayList<ImprovedChapterInfo>()
                val chapters = ImprovedFolderManager.chapters
                for (item in items) {
                    itemsToRemove.add(chapters[item])
                }
                for (item in itemsToRemove) {
                    // Set the lowest status bit before the item is removed
                    if (item.status and 1 != 1) item.status = item.status or 1
                    AsyncExecutor.executeOnMainThread(CompatTask(listener, 12, item))
                    // A chapter has a single path, used both for the storage accounting and for
                    // the deletion.
                    ImprovedFolderManager.removeFileFromStorageSpace(item.path)
                    delete(item.path)
                    val index = chapters.indexOf(item)
                    AsyncExecutor.executeOnMainThread { chapters.remove(item); listener.onOneCompleted(index) }
                }
                // classId 0 makes the completion task refresh the selected title, whose chapters
                // changed.
                AsyncExecutor.executeOnMainThread(ImprovedFolderManagerCompletionTask(listener, 0))
            }
        }

    }
}
