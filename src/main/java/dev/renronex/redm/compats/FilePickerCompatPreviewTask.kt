/*
 * Runs preview, sort and edit-mode jobs over the shared state of ImprovedFolderManager, chosen by
 * kind. Kind 0 decodes preview.jpg from the last title folder into the static loadedBitmap. It
 * then posts kind 1 to show the image or kind 2 to report failure through the static loadListener,
 * which must be set by then or the result is dropped. Kinds 5 and 6 renumber sort fields to list
 * order and persist them, while kind 7 and the default notify edit-mode listeners with state 1 or
 * 0.
 */
package dev.renronex.redm.compats

import android.content.DialogInterface
import android.graphics.BitmapFactory
import android.os.Bundle
import android.util.Log
import com.google.android.material.imageview.ShapeableImageView
import dev.renronex.redm.R
import dev.renronex.redm.helpers.AsyncExecutor
import dev.renronex.redm.manager.ImprovedFolderManager
import dev.renronex.redm.manager.EditModeStateNotifier
import dev.renronex.redm.manager.listeners.OnEditModeStateChangedListener
import java.io.File

@Suppress("UNUSED_PARAMETER")
class FilePickerCompatPreviewTask(private val kind: Int) : Runnable {

    /** Receives the preview loaded by kind 0 (kinds 1 and 2). */
    interface LoadListener {
        /**
         * Kind 1 casts owner to ImprovedFolderManager, so a listener with any other owner throws
         * there.
         */
        val owner: Any
        fun onLoadFail()
    }

    companion object {
        @JvmField var loadListener: LoadListener? = null
    }

    override fun run() {
        when (kind) {
            0 -> {
                try {
                    // decodeFile returns null rather than throwing for an unreadable image, so
                    // a null bitmap is thrown as an error and reaches kind 2 too.
                    ImprovedFolderManager.loadedBitmap = BitmapFactory.decodeFile(File(ImprovedFolderManager.lastTitlePath, "preview.jpg").canonicalPath)
                    if (ImprovedFolderManager.loadedBitmap == null) throw java.io.IOException("preview.jpg cannot be decoded")
                    AsyncExecutor.executeOnMainThread(FilePickerCompatPreviewTask(1))
                } catch (e: java.lang.Exception) {
                    AsyncExecutor.executeOnMainThread(FilePickerCompatPreviewTask(2))
                    Log.wtf("Preview copier", e)
                }
            }

            1 -> {
                loadListener?.apply {
                    // The decoded bitmap goes into the icon view and the positive button is
                    // enabled, so the dialog can be confirmed once a preview exists.
                    val manager = owner as ImprovedFolderManager
                    manager.titleIconEditView.findViewById<ShapeableImageView>(R.id.title_icon).setImageBitmap(ImprovedFolderManager.loadedBitmap)
                    manager.titleIconEditDialog.getButton(DialogInterface.BUTTON_POSITIVE).isEnabled = true
                }
            }

            2 -> {
                loadListener?.apply {
                    onLoadFail()
                }
            }

            3 -> {
                // Empty callback used by the search request of TitlesFetcher
            }

            4 -> {
                // Refreshes each title's internet JSON using its first path; a title whose first
                // path is null throws at !!.
                ImprovedFolderManager.titles.forEach { item ->
                    ImprovedFolderManager.updateInternetJSON(item.paths[0]!!.path, item)
                }
            }

            5 -> {
                // Each chapter's sort becomes its current index, so a list of three ends with
                // sorts 0, 1 and 2, and each value is written through updateJSON type 2.
                for (i in 0 until ImprovedFolderManager.chapters.size) {
                    val item = ImprovedFolderManager.chapters[i]
                    item.sort = i
                    val content = Bundle().apply {
                        putInt("sort", item.sort)
                    }
                    ImprovedFolderManager.updateJSON(2, item.path, content, null)
                }
            }

            6 -> {
                // Titles get the same renumbering, written through updateJSON type 1 at each
                // title's first path.
                for (i in 0 until ImprovedFolderManager.titles.size) {
                    val item = ImprovedFolderManager.titles[i]
                    item.sort = i
                    val content = Bundle().apply {
                        putInt("sort", item.sort)
                    }
                    ImprovedFolderManager.updateJSON(1, item.paths[0]!!.path, content, null)
                }
            }

            7 -> {
                // Only listeners implementing OnEditModeStateChangedListener are notified, each by
                // its own main-thread post.
                for (listener in ImprovedFolderManager.editModeStateChangedListeners) {
                    if (listener is OnEditModeStateChangedListener) AsyncExecutor.executeOnMainThread(EditModeStateNotifier(listener, 1))
                }
            }

            else -> {
                for (listener in ImprovedFolderManager.editModeStateChangedListeners) {
                    if (listener is OnEditModeStateChangedListener) AsyncExecutor.executeOnMainThread(EditModeStateNotifier(listener, 0))
                }
            }
        }
    }
}
