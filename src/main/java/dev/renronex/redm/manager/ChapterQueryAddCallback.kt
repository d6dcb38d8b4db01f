/*
 * Forwards the events of adding one chapter to chapter-query tasks and result listeners built on
 * folderManager and classId.
 */
package dev.renronex.redm.manager

import dev.renronex.redm.helpers.AsyncExecutor

/** Reports each added chapter of the import queue to the manager's chapterQueryListener. */
class ChapterQueryAddCallback(@JvmField val folderManager: ImprovedFolderManager, @JvmField val classId: Int) : ChapterAddCallback {
    /**
     * Unlike onBegin, this runs the progress task on the calling thread rather than posting it to
     * the main thread.
     */
    override fun onIncorrectFile() = ChapterQueryProgressTask(this, 0).run()
    override fun onBegin() = AsyncExecutor.executeOnMainThread(ChapterQueryProgressTask(this, 1))
    override fun onError(e: Exception) = onFail(e)
    override fun onFail(e: Exception) = ChapterQueryResultListener(folderManager, classId).onFail(e)
    override fun onSuccess() = ChapterQueryResultListener(folderManager, classId).onSuccess()
}
