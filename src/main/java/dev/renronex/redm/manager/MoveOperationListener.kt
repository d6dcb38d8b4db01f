package dev.renronex.redm.manager

import dev.renronex.redm.helpers.AsyncExecutor
import dev.renronex.redm.manager.listeners.OperationResultListener

import java.io.File

import dev.renronex.redm.models.ValuePair as Settings

/**
 * The three constructors fill the same fields with different types. onFail and onSuccess work only
 * with the third form, where listener is a Settings and newPlacement is a File.
 */
class MoveOperationListener : OperationResultListener {

    /**
     * The value stays -1 when the single-argument constructor is used.
     */
    var newTitleNum: Int = -1

    val chapterNum: Int

    var newPlacement: Any?

    var listener: Any? = null

    constructor(i: Int) {
        chapterNum = i
        newPlacement = null
        listener = null
    }

    constructor(i: Int, i1: Int, file: File, settings: Settings) {
        chapterNum = i
        newTitleNum = i1
        newPlacement = file
        listener = settings
    }

    override fun onFail(e: Exception) {
        val settings = listener as Settings
        val i = chapterNum
        // Both results are posted to the main thread, keyed by chapterNum.
        AsyncExecutor.executeOnMainThread { (settings.values as ChapterMoveListener).listener.onOneFailed(i, e) }
    }

    override fun onSuccess() {
        val file = newPlacement as File
        val settings: Settings = (listener) as Settings
        val i = chapterNum
        val i1 = newTitleNum
        AsyncExecutor.execute(ImprovedFolderManagerStorageTask(file, 1))
        AsyncExecutor.executeOnMainThread {
            val chapter = ImprovedFolderManager.chapters[i]
            chapter.path = file
            chapter.storage = if (ImprovedFolderManager.titles[i1].paths.size > 1 && file.parentFile == ImprovedFolderManager.titles[i1].paths[1]!!.path) 2 else 1
            chapter.removeStatusFlag(4)
            val listener = (settings.values as ChapterMoveListener).listener
            if (!ImprovedFolderManager.compareWithSelectedTitle(i1)) {
                ImprovedFolderManager.chapters.remove(chapter)
                listener.onOneCompleted(-1)
            } else {
                chapter.update()
                listener.onOneCompleted(i)
            }
        }
    }
}
