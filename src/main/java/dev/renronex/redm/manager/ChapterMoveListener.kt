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
import dev.renronex.redm.manager.models.ImprovedChapterInfo
import dev.renronex.redm.manager.models.ImprovedTitleInfo.Path

import java.io.File

import dev.renronex.redm.models.ValuePair as Settings

class ChapterMoveListener(private val bundleExtra: Bundle, private val chapterList: ArrayList<*>, private val index: Int, activity: Activity, private val bundleList: ArrayList<*>, val listener: MultiOperationsListener) : OperationResultListener {

    override fun onFail(e: Exception) {
        // The failure goes through branch 2 of ImprovedFolderManagerRunnable52, which calls
        // onOneFailed on the main thread.
        AsyncExecutor.executeOnMainThread(ImprovedFolderManagerRunnable52(listener, chapterList, index, e, 2))
    }

    override fun onSuccess() {
        // When "move" is true the chapter folder is relocated to another title. Otherwise the
        // chapter is only refreshed and completion is posted on the main thread.
        if (bundleExtra.getBoolean("move")) {
            val indexOf = chapters.indexOf(chapterList[index])
            val bundle = bundleList[index] as Bundle
            val settings = Settings(indexOf, this)
            val chapterInfo = chapters[indexOf] as ImprovedChapterInfo
            // Status flag 4 is set on the chapter before the move is queued.
            if ((chapterInfo.status and 4) == 0) {
                chapterInfo.status = chapterInfo.status or 4
            }
            val z = bundle.getBoolean("unpackOnSD")
            val i1 = bundle.getInt("title")
            // unpackOnSD selects paths[1] of the destination title and otherwise paths[0]. The
            // chapter's folder name is kept.
            val file: File = if (z) {
                File((titles[i1].paths[1] as Path).path, (chapters[indexOf] as ImprovedChapterInfo).path.name)
            } else {
                File((titles[i1].paths[0] as Path).path, (chapters[indexOf] as ImprovedChapterInfo).path.name)
            }
            removeFileFromStorageSpace((chapters[indexOf] as ImprovedChapterInfo).path)
            val path = (chapters[indexOf] as ImprovedChapterInfo).path
            val o = MoveOperationListener(indexOf, i1, file, settings)
            // The move runs off the main thread. Its listener receives the chapter index, the
            // destination title and the target file.
            AsyncExecutor.execute(ApplicationCompat.ApplicationTask(path, file, o, 10))
        } else {
            val indexOf = chapters.indexOf(chapterList[index])
            (chapters[indexOf] as ImprovedChapterInfo).update()
            AsyncExecutor.executeOnMainThread { listener.onOneCompleted(indexOf) }
        }
    }
}
