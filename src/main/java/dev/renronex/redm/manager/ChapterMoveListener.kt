/*
 * Reports the result of one chapter operation in a batch to a MultiOperationsListener. A failure
 * is posted to the main thread as a chapter failure report. On success, if the extras bundle has
 * "move" set, the chapter is flagged with status bit 4 and a target file is built under the chosen
 * title's folder. An asynchronous move is then started, and its MoveOperationListener finishes the
 * bookkeeping. Without a move, the chapter is updated and its completion is reported on the main
 * thread.
 */
package dev.renronex.redm.manager

import android.app.Activity
import android.os.Bundle

import dev.renronex.redm.compats.ApplicationCompat
import dev.renronex.redm.manager.ImprovedFolderManager.Companion.chapters
import dev.renronex.redm.manager.ImprovedFolderManager.Companion.titles
import dev.renronex.redm.manager.ImprovedFolderManager.Companion.removeFileFromStorageSpace
import dev.renronex.redm.helpers.AsyncExecutor
import dev.renronex.redm.manager.listeners.MultiOperationsListener
import dev.renronex.redm.manager.listeners.OperationResultListener

import java.io.File

import dev.renronex.redm.models.ValuePair

class ChapterMoveListener(private val bundleExtra: Bundle, private val chapterList: ArrayList<*>, private val index: Int, activity: Activity, private val bundleList: ArrayList<*>, val listener: MultiOperationsListener) : OperationResultListener {

    override fun onFail(e: Exception) {
        // The failure goes through branch 2 of ImprovedFolderManagerReportTask, which calls
        // onOneFailed on the main thread.
        AsyncExecutor.executeOnMainThread(ImprovedFolderManagerReportTask(listener, chapterList, index, e, 2))
    }

    override fun onSuccess() {
        if (bundleExtra.getBoolean("move")) {
            // The chapter is found by equality in the shared chapters list, so chapterList[index]
            // must still be in it; a result of -1 would make the lookups below throw.
            val indexOf = chapters.indexOf(chapterList[index])
            val bundle = bundleList[index] as Bundle
            // The pair carries this listener so that MoveOperationListener can reach the
            // MultiOperationsListener when the move ends.
            val moveInfo = ValuePair(indexOf, this)
            val chapterInfo = chapters[indexOf]
            // Bit 4 stays set while the move runs and is cleared by MoveOperationListener on
            // success.
            if ((chapterInfo.status and 4) == 0) {
                chapterInfo.status = chapterInfo.status or 4
            }
            val onSD = bundle.getBoolean("unpackOnSD")
            val titleIndex = bundle.getInt("title")
            // The per-item bundle picks the title's second path when unpackOnSD is true and its
            // first path otherwise. The chapter keeps its own folder name inside the new parent.
            val file: File = if (onSD) {
                File(titles[titleIndex].paths[1]!!.path, chapters[indexOf].path.name)
            } else {
                File(titles[titleIndex].paths[0]!!.path, chapters[indexOf].path.name)
            }
            removeFileFromStorageSpace(chapters[indexOf].path)
            val path = chapters[indexOf].path
            val moveListener = MoveOperationListener(indexOf, titleIndex, file, moveInfo)
            AsyncExecutor.execute(ApplicationCompat.ApplicationTask(path, file, moveListener, 10))
        } else {
            val indexOf = chapters.indexOf(chapterList[index])
            chapters[indexOf].update()
            // indexOf is captured, so the main-thread callback reports the position found now.
            AsyncExecutor.executeOnMainThread { listener.onOneCompleted(indexOf) }
        }
    }
}
