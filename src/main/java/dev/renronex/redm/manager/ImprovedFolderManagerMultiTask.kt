/*
 * Runs one of two batch jobs chosen by classId. With 0, it pairs each selected chapter with its
 * Bundle and marks whether the chapter must move. It then posts a report task and hands the
 * chapter to ImprovedFolderManager.updateJSON with a ChapterMoveListener, and finally posts
 * onAllCompleted. Otherwise, it decompresses a stream into a folder, and an Exception from
 * decompress is posted to the listener through ExtractFailureNotifier.
 */
package dev.renronex.redm.manager

import android.app.Activity
import android.os.Bundle

import dev.renronex.redm.helpers.AsyncExecutor
import dev.renronex.redm.manager.models.ImprovedChapterInfo
import dev.renronex.redm.manager.listeners.MultiOperationsListener
import dev.renronex.redm.manager.listeners.OperationResultListener
import dev.renronex.redm.manager.operations.FilesOperations.decompress
import dev.renronex.redm.manager.operations.ExtractFailureNotifier

import java.io.File
import java.io.FileInputStream
import java.io.Serializable

/**
 * The meaning of the untyped arguments depends on classId. With 0: chapter indexes, per-chapter
 * Bundles, a MultiOperationsListener and an Activity. Otherwise: an input stream, a destination
 * folder, a file path and a listener.
 */
class ImprovedFolderManagerMultiTask(private val first: Any,
                                     private val second: Serializable,
                                     private val third: Any,
                                     private val fourth: Any,
                                     private val classId: Int
): Runnable {
    override fun run() {
        when (classId) {

            0 -> {
                val chapters = ImprovedFolderManager.chapters
                val filteredChapters = ArrayList<ImprovedChapterInfo>()
                // These casts are unchecked, so element types are not verified until the items are
                // used.
                val itemIndexes = first as ArrayList<Int>
                for (index in itemIndexes) {
                    filteredChapters.add(chapters[index])
                }
                val listener = third as MultiOperationsListener
                val args = second as ArrayList<Bundle>
                // args[i] belongs to the i-th selected index, so args needs at least as many
                // Bundles as there are indexes, in the same order.
                for (i in filteredChapters.indices) {
                    val bundle = Bundle()
                    // 2 when unpacked to the SD card, 1 otherwise
                    val storage = if (!args[i].getBoolean("unpackOnSD")) 1 else 2
                    val title = args[i].getInt("title")
                    // move is set unless the target storage matches the chapter's current storage
                    // and the title is the selected one; e.g. a chapter on storage 1 with
                    // unpackOnSD true gets storage 2 and is marked to move.
                    if (!(storage == chapters[chapters.indexOf(filteredChapters[i])].storage && ImprovedFolderManager.compareWithSelectedTitle(title))) {
                        bundle.putBoolean("move", true)
                    }
                    // The same bundle instance is passed to the report task and to the
                    // ChapterMoveListener.
                    AsyncExecutor.executeOnMainThread(ImprovedFolderManagerReportTask(listener, filteredChapters, i, bundle, 0))
                    ImprovedFolderManager.updateJSON(
                        2,
                        chapters[chapters.indexOf(filteredChapters[i])].path,
                        args[i],
                        ChapterMoveListener(bundle, filteredChapters, i, fourth as Activity, args, listener)
                    )
                }
                AsyncExecutor.executeOnMainThread { listener.onAllCompleted() }
            }

            else -> {
                val inputStream = first as FileInputStream
                val destFolder = second as File
                val filePath = third as String
                val listener = fourth as OperationResultListener
                try {
                    decompress(inputStream,
                        destFolder ,
                        filePath,
                        listener
                    )
                } catch (exception: Exception) {
                    // Only Exception is caught, so Errors from decompress propagate out of run.
                    AsyncExecutor.executeOnMainThread(ExtractFailureNotifier(listener, exception, 0))
                }
            }
        }
    }
}
