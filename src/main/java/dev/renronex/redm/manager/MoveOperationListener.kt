/*
 * Completion handler for an asynchronous chapter move, built by ChapterMoveListener with the
 * target file and a ValuePair pointing back to it. A failure is forwarded on the main thread to
 * that ChapterMoveListener's MultiOperationsListener. A success starts an
 * ImprovedFolderManagerStorageTask for the new file. Then, on the main thread, it points the
 * chapter at the file, sets its storage kind, clears status flag 4 and reports completion.
 */
package dev.renronex.redm.manager

import dev.renronex.redm.helpers.AsyncExecutor
import dev.renronex.redm.manager.listeners.OperationResultListener

import java.io.File

import dev.renronex.redm.models.ValuePair

/**
 * The three constructors fill the same fields with different types. onFail and onSuccess work only
 * with the third form, where listener is a ValuePair and newPlacement is a File.
 */
class MoveOperationListener : OperationResultListener {

    /**
     * Stays -1 unless the move constructor sets a title index.
     */
    var newTitleNum: Int = -1

    val chapterNum: Int

    var newPlacement: Any?

    var listener: Any? = null

    constructor(chapterIndex: Int) {
        chapterNum = chapterIndex
        newPlacement = null
        listener = null
    }

    constructor(chapterIndex: Int, titleIndex: Int, file: File, moveInfo: ValuePair) {
        chapterNum = chapterIndex
        newTitleNum = titleIndex
        newPlacement = file
        listener = moveInfo
    }

    override fun onFail(e: Exception) {
        val moveInfo = listener as ValuePair
        // Fields are copied to locals so the posted lambda uses the values from the time of the
        // call.
        val chapterIndex = chapterNum
        AsyncExecutor.executeOnMainThread { (moveInfo.values as ChapterMoveListener).listener.onOneFailed(chapterIndex, e) }
    }

    override fun onSuccess() {
        val file = newPlacement as File
        val moveInfo: ValuePair = listener as ValuePair
        val chapterIndex = chapterNum
        val titleIndex = newTitleNum
        AsyncExecutor.execute(ImprovedFolderManagerStorageTask(file, 1))
        AsyncExecutor.executeOnMainThread {
            // chapterIndex was taken when the move began, so the chapter must still sit at that
            // position in chapters.
            val chapter = ImprovedFolderManager.chapters[chapterIndex]
            chapter.path = file
            // Storage is 2 when the title has a second path and the new file lies directly in it,
            // otherwise 1; for example, a chapter moved into paths[1] gets 2.
            chapter.storage = if (ImprovedFolderManager.titles[titleIndex].paths.size > 1 && file.parentFile == ImprovedFolderManager.titles[titleIndex].paths[1]!!.path) 2 else 1
            chapter.removeStatusFlag(4)
            val listener = (moveInfo.values as ChapterMoveListener).listener
            // If the target title is not the selected one, the chapter leaves the shown list and
            // -1 is reported. Otherwise it is updated and reported at its index.
            if (!ImprovedFolderManager.compareWithSelectedTitle(titleIndex)) {
                ImprovedFolderManager.chapters.remove(chapter)
                listener.onOneCompleted(-1)
            } else {
                chapter.update()
                listener.onOneCompleted(chapterIndex)
            }
        }
    }
}
