/*
 * Continues a chapter import after its info.json is written. It creates the chapter folder's
 * model, shows it at once when its title is the selected one, and unpacks the picked file on a
 * worker thread. It then reports success or failure to the ChapterAddCallback on the main thread.
 */
package dev.renronex.redm.manager

import android.app.Activity
import android.net.Uri
import android.os.Bundle
import dev.renronex.redm.helpers.AsyncExecutor
import dev.renronex.redm.manager.listeners.OperationResultListener
import dev.renronex.redm.manager.models.ImprovedChapterInfo
import dev.renronex.redm.manager.operations.FailureNotifier
import java.io.File
import java.io.FileInputStream

/** After info.json of chapter-[id] is written, unpacks the picked file into that folder. */
class ChapterUnpackListener(
    private val titleDir: File, private val id: Int, private val unpackingData: Bundle,
    private val callback: ChapterAddCallback, private val activity: Activity, private val uri: Uri
) : OperationResultListener {
    override fun onSuccess() {
        val folder = File(titleDir, "chapter-$id")
        val chapter = ImprovedChapterInfo(folder)
        // The chapter is added to the visible list, and onBegin fires, only when the import's
        // title is the selected one.
        val selected = ImprovedFolderManager.compareWithSelectedTitle(unpackingData.getInt("title"))
        if (selected) {
            ImprovedFolderManager.chapters.add(chapter)
            callback.onBegin()
        }
        val name = ImprovedFolderManager.getFileName(activity.contentResolver, uri)
        // The cast requires the resolver to return a FileInputStream, because the archive readers
        // use its channel.
        val stream = activity.contentResolver.openInputStream(uri) as FileInputStream
        AsyncExecutor.execute(ImprovedFolderManagerMultiTask(stream, folder, name, object : OperationResultListener {
            override fun onSuccess() {
                // The storage task runs on the worker thread before control moves to the main
                // thread.
                ImprovedFolderManagerStorageTask(folder, 1).run()
                AsyncExecutor.executeOnMainThread {
                    if (selected) chapter.update()
                    callback.onSuccess()
                }
            }

            // On a failed unpack, the half-filled folder is deleted and the chapter is removed
            // from the list if it was shown.
            override fun onFail(e: Exception) {
                if (selected) ImprovedFolderManager.chapters.remove(chapter)
                folder.deleteRecursively()
                AsyncExecutor.executeOnMainThread(FailureNotifier(callback, e, 0))
            }
        }, 1))
    }

    /**
     * info.json could not be written, so no folder work starts and the error goes straight to
     * onError.
     */
    override fun onFail(e: Exception) {
        AsyncExecutor.executeOnMainThread { callback.onError(e) }
    }
}
