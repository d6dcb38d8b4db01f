/*
 * Finishes a title preview change once the title's info.json write reports back. On success it
 * refreshes the title. For a custom preview it first copies preview.jpg from the preferred cache
 * folder into the title's first path on a background thread. Afterwards it reloads every loaded
 * chapter when the selected title's chapter icon page differs from iconPage. On failure it logs
 * the error and reports it, with the title index, to the MultiOperationsListener on the main
 * thread.
 */
package dev.renronex.redm.manager

import android.util.Log

import dev.renronex.redm.manager.listeners.MultiOperationsListener
import dev.renronex.redm.helpers.AsyncExecutor
import dev.renronex.redm.manager.ImprovedFolderManager.Companion.chapters
import dev.renronex.redm.manager.ImprovedFolderManager.Companion.compareWithSelectedTitle
import dev.renronex.redm.manager.ImprovedFolderManager.Companion.getApplicationCacheFolder
import dev.renronex.redm.manager.ImprovedFolderManager.Companion.titles
import dev.renronex.redm.manager.listeners.OperationResultListener

import java.io.File

class FolderOperationListener(
    private val isTitlePreviewCustom: Boolean,
    private val num: Int,
    private val listener: MultiOperationsListener,
    private val iconPage: Int
) : OperationResultListener {
    override fun onSuccess() {
        if (!isTitlePreviewCustom) {
            titles[num].update()
        } else {
            // The custom preview was kept in the cache folder and is copied back into the title folder
            val backupCover = File(getApplicationCacheFolder(4), "preview.jpg")
            if (backupCover.exists()) {
                val realCover = File(titles[num].paths[0]!!.path, backupCover.name)
                AsyncExecutor.execute {
                    backupCover.deleteOnExit()
                    backupCover.copyTo(realCover, true)
                    backupCover.delete()
                    titles[num].update()
                }
            } else {
                AsyncExecutor.executeOnMainThread {
                    listener.onOneFailed(
                        num, Exception("Custom preview coming to fail routine...")
                    )
                }
            }
        }

        // Only the selected title's chapters are in the shared list. Comparing the first chapter's
        // iconPage with the new one skips reloading every chapter icon when the page stayed the
        // same.
        if (compareWithSelectedTitle(num) && chapters.isNotEmpty()) {
            if (chapters[0].iconPage != iconPage) chapters.forEach { it.update() }
        }
    }

    override fun onFail(e: Exception) {
        Log.wtf("FolderManager", e)
        AsyncExecutor.executeOnMainThread { listener.onOneFailed(num, e) }
    }
}
