/*
 * Reports each finished chapter query to the manager's chapterQueryListener, always giving the
 * last index of chapters, so the queried chapter must already have been appended. After a success,
 * if manager.chapterQuery is empty, the listener also gets onAllCompleted and the selected title
 * is updated. Both classId branches do the same work.
 */
package dev.renronex.redm.manager

import dev.renronex.redm.manager.listeners.OperationResultListener
import dev.renronex.redm.manager.ImprovedFolderManager.Companion.chapters
import dev.renronex.redm.manager.ImprovedFolderManager.Companion.selectedTitleObject

class ChapterQueryResultListener(private val manager: ImprovedFolderManager, private val classId: Int) : OperationResultListener {

    override fun onFail(e: Exception) {
        when (classId) {
            0 -> {
                manager.chapterQueryListener?.onOneFailed(chapters.size - 1, e)
            }
            else -> {
                manager.chapterQueryListener?.onOneFailed(chapters.size - 1, e)
            }
        }
    }

    override fun onSuccess() {
        when (classId) {
            0 -> {
                manager.chapterQueryListener?.onOneCompleted(chapters.size - 1)
                // The empty-queue check is made only on success, so when the last query fails no
                // onAllCompleted is sent.
                if (manager.chapterQuery.isEmpty()) {
                    // run is called on the nullable listener, so with no listener the selected
                    // title is not updated either.
                    manager.chapterQueryListener?.run {
                        onAllCompleted()
                        selectedTitleObject.update()
                    }
                }
            }
            else -> {
                manager.chapterQueryListener?.onOneCompleted(chapters.size - 1)
                if (manager.chapterQuery.isEmpty()) {
                    manager.chapterQueryListener?.run {
                        onAllCompleted()
                        selectedTitleObject.update()
                    }
                }
            }
        }
    }
}
