/*
 * Serves as one callback object for many unrelated listener roles, with classId choosing the
 * behaviour and target holding the object that behaviour acts on. Each constructor fixes a pair of
 * classId and target, and every method casts target to the type its branch expects. Archive
 * reading uses the stream and volume-map forms: readFully and setPosition work on a seekable
 * stream, and nextVolume hands out numbered volumes from a map. The remaining callbacks update
 * library models, storage figures, snackbars and download rows. Download counters and in-download
 * sets are shared static state, so these callbacks change what other screens see.
 */
package dev.renronex.photoview

import android.content.Context
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.util.Log
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.ViewOverlay
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.view.menu.MenuBuilder
import androidx.appcompat.widget.Toolbar
import androidx.core.graphics.Insets
import dev.renronex.redm.internet.InternetTaskHolder
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.recyclerview.widget.RecyclerView
import com.github.junrar.io.RandomAccessInputStream
import com.google.android.material.behavior.SwipeDismissBehavior
import com.google.android.material.snackbar.BaseTransientBottomBar.Behavior
import com.google.android.material.tooltip.TooltipDrawable
import dev.renronex.redm.R
import dev.renronex.redm.activities.main.ChapterProgressListener
import dev.renronex.redm.activities.main.InternetTitleListener
import dev.renronex.redm.activities.main.ui.TitlesFetchDialog
import dev.renronex.redm.activities.main.ui.SearchTitlesRunnable
import dev.renronex.redm.activities.settings.fragments.SettingsDeveloperFragment
import dev.renronex.redm.activities.settings.fragments.SettingsStorageFragment
import dev.renronex.redm.adapters.BugsAdapter
import dev.renronex.redm.adapters.InternetChaptersAdapter
import dev.renronex.redm.adapters.InternetTitlesAdapter
import dev.renronex.redm.compats.FilePickerCompatPreviewTask
import dev.renronex.redm.helpers.AsyncExecutor
import dev.renronex.redm.internet.ChaptersDownloader
import dev.renronex.redm.internet.NoOpAction
import dev.renronex.redm.internet.downloads.DownloadManager
import dev.renronex.redm.internet.models.InternetChapterInfo
import dev.renronex.redm.internet.models.InternetTitleInfo
import dev.renronex.redm.manager.ImprovedFolderManager
import dev.renronex.redm.manager.ImprovedFolderManagerStorageTask
import dev.renronex.redm.manager.listeners.MultiOperationsListener
import dev.renronex.redm.manager.listeners.OperationResultListener
import dev.renronex.redm.manager.models.ImprovedChapterInfo
import dev.renronex.redm.manager.models.ImprovedTitleInfo
import dev.renronex.redm.manager.operations.ExtractFailureNotifier
import dev.renronex.redm.storages.IconCheckListener
import dev.renronex.redm.storages.TitleIconStorage
import java.io.BufferedInputStream
import java.io.EOFException
import java.io.File
import java.io.FileInputStream
import java.io.IOException
import java.io.InputStream
import dev.renronex.redm.helpers.UiHelper.makeWithIcon
import dev.renronex.redm.helpers.setText
import dev.renronex.redm.helpers.setProgressCompat
import kotlin.math.max
import kotlin.math.min
import dev.renronex.redm.internet.ChapterDownloadState
import dev.renronex.redm.internet.StatusLine
import com.github.junrar.Archive
import com.github.junrar.volume.InputStreamVolume

/**
 * Behaviour is chosen by classId, and target's type depends on it: 1 stream, 2 volume map. Any
 * other id casts target to whatever that branch
 * expects, so a mismatched pair fails with ClassCastException.
 */
class PhotoViewAttacherCallback(@JvmField val classId: Int, @JvmField var target: Any?) :
    IconCheckListener,
    MultiOperationsListener, OperationResultListener, DownloadManager.ProgressListener {
    /**
     * Gives classId 2 with a map that holds only key 1, so nextVolume can return volume 1 and then
     * null for volume 2. Kotlin picks this overload over the InputStream one for any
     * FileInputStream argument.
     */
    constructor(target: FileInputStream) : this(2, HashMap<Int, InputStream>().apply { put(1, target) })
    /**
     * Gives classId 1, wrapping the stream in a buffer and then in RandomAccessInputStream so that
     * setPosition can seek and readFully can read from the wrapped stream.
     */
    constructor(target: InputStream) : this(1, RandomAccessInputStream(BufferedInputStream(target)))
    /**
     * Gives classId 11, storing the group's overlay so that add and remove can attach tooltip
     * drawables over the group.
     */
    constructor(target: ViewGroup) : this(11, target.overlay)
    /**
     * Gives classId 16 with a null target, so any method that casts target fails for this
     * instance; the work is done once here on the behaviour.
     */
    constructor(target: Behavior) : this(16, null) {
        // Each value is clamped to the range 0..1; for example max(0, 0.1) is 0.1 and min(0.1, 1)
        // is 0.1, so the fade starts after a tenth of the swipe and, on the next line, ends at
        // 0.6.
        target.setStartAlphaSwipeDistance(min(max(0f, 0.1f), 1f))
        target.setEndAlphaSwipeDistance(min(max(0f, 0.6f), 1f))
        target.setSwipeDirection(SwipeDismissBehavior.SWIPE_DIRECTION_START_TO_END)
    }

    private fun onChaptersDownloadFail(exception: Exception) {}

    private fun onNavigationBarMenuModeChange(menu: MenuBuilder) {}

    private fun onNavigationViewMenuModeChange(menu: MenuBuilder) {}

    private fun onChaptersDownloadStart() {}

    private fun onTitleDownloadStart() {}

    /**
     * Applies a pinch step to the attacher's supplementary matrix, scaling about the focus point,
     * then shifting by dx and dy, then re-displaying the result.
     */
    fun onScale(scaleFactor: Float, focusX: Float, focusY: Float, dx: Float, dy: Float) {
        val attacher = target as PhotoViewAttacher
        // Zooming in is blocked once scale reaches mMaxScale, but zooming out is always let
        // through. For example, with scale 3 and max 3, a factor of 1.2 is ignored while 0.9 is
        // applied.
        if ((attacher.scale < attacher.mMaxScale || scaleFactor < 1f)) {
            attacher.mSuppMatrix.postScale(scaleFactor, scaleFactor, focusX, focusY)
            attacher.mSuppMatrix.postTranslate(dx, dy)
            attacher.checkAndDisplayMatrix()
        }
    }

    /**
     * The when has only an else branch, so every classId casts target to ViewOverlay; only the
     * ViewGroup constructor sets that up.
     */
    fun add(drawable: TooltipDrawable) {
        when (classId) {
            else -> {
                (target as ViewOverlay).add(drawable)
            }
        }
    }

    /**
     * Mirrors add and needs the same overlay that the drawable was added to.
     */
    fun remove(drawable: TooltipDrawable) {
        when (classId) {
            else -> {
                (target as ViewOverlay).remove(drawable)
            }
        }
    }

    /**
     * Reads exactly len bytes into b starting at offset 0, looping because one read may return
     * fewer bytes than asked for.
     */
    @Throws(IOException::class)
    fun readFully(b: ByteArray, len: Int): Int {
        var n = 0
        do {
            // Each pass asks only for the bytes still missing and writes them after the n already
            // read. For example, with len 10 a first read of 4 leaves a request for 6 at offset 4.
            val count: Int = (target as RandomAccessInputStream).read(b, n, len - n)
            // A negative count means the stream ended before len bytes arrived; the bytes already
            // copied into b are left there.
            if (count < 0) {
                throw EOFException()
            }
            n += count
        } while (n < len)
        // Returns len rather than n, which is correct because the loop ends only when n has
        // reached len; when len is 0 one read of zero length is still made.
        return len
    }

    /**
     * Seeks the wrapped stream to an absolute offset, treating any negative offset as 0.
     */
    fun setPosition(l: Long) {
        val stream = target as RandomAccessInputStream
        if (l < 0) {
            stream.seek(0L)
        } else {
            stream.seek(l)
        }
    }

    /**
     * Passing null for settings asks for the first volume, which is always the stream at key 1.
     * Otherwise it gives the volume numbered one past settings.position, or null when the map has
     * no such entry, which ends the volume chain.
     */
    fun nextVolume(archive: Archive, settings: InputStreamVolume?): InputStreamVolume? {
        @Suppress("UNCHECKED_CAST")
        val map = target as HashMap<Int, InputStream>
        if (settings == null) {
            return InputStreamVolume(archive, map[1], 1)
        }
        // For example, after volume 1 this looks up key 2; with the single-entry map from the
        // FileInputStream constructor that lookup gives null.
        val nextNumber = settings.position + 1
        val inputStream = map[nextNumber]
        return if (inputStream != null) {
            InputStreamVolume(archive, inputStream, nextNumber)
        } else {
            null
        }
    }

    override fun onStart() {}

    /**
     * Shows the title icon view in the toolbar held as target and puts the found drawable into it.
     */
    override fun onFind(drawable: Drawable?) {
        val holder = target as Toolbar
        holder.findViewById<View>(R.id.title_icon_iv).visibility = View.VISIBLE
        (holder.findViewById<View>(R.id.title_icon_iv) as ImageView).setImageDrawable(drawable)
    }

    /**
     * On a miss the icon view is left as it is, so it stays hidden unless an earlier onFind showed
     * it.
     */
    override fun onMiss() {}

    /**
     * Clears the selection shared through BugsAdapter's static set, so every user of that set sees
     * it empty, then resets the dialog title to a zero count.
     */
    override fun onAllCompleted() {
        BugsAdapter.selectedItems.clear()
        setText(
            (target as View).findViewById<TextView>(R.id.dialog_top_bar_title),
            "0 selected..."
        )
    }

    override fun onOneBegin(index: Int, bundle: Bundle?) {}

    /**
     * Removes the finished row from the bugs list; the !! throws if that RecyclerView has no
     * adapter attached yet.
     */
    override fun onOneCompleted(position: Int) {
        val list = (target as View).findViewById<RecyclerView>(R.id.bugs_rv)
        list.adapter!!.notifyItemRemoved(position)
    }

    /**
     * Success handling depends on classId, and each numbered branch casts target to the type it
     * expects.
     */
    override fun onSuccess() {
        when (classId) {
            21 -> {
                val fragment = target as SettingsDeveloperFragment
                makeWithIcon(
                    fragment.requireContext(),
                    fragment.requireView(),
                    R.string.succ_bug_bucket_dropped,
                    -1,
                    R.drawable.success_icon_filled
                ).show()
                // The bugs folder is recreated after the success message and the in-memory bug
                // list is emptied, so the list matches the folder.
                File(ImprovedFolderManager.getApplicationDataFolder(4), "bugs").mkdirs()
                ImprovedFolderManager.bugs.clear()
            }
            22 -> {
                val cleanup = target as SettingsStorageFragment
                makeWithIcon(
                    cleanup.requireContext(),
                    cleanup.requireView(),
                    R.string.msg_clear_success,
                    -1,
                    R.drawable.success_icon_filled
                ).show()
                // After the cache is cleared its folder is recreated, and free-space figures are
                // recalculated for storage 1 and, only when external storage exists, for storage 2
                // before the dialog closes.
                ImprovedFolderManager.getApplicationCacheFolder(2)?.mkdirs()
                ImprovedFolderManager.getStorage(1, 0).recalculateSpaces()
                if (ImprovedFolderManager.anyExternalAvailable) ImprovedFolderManager.getStorage(2, 0).recalculateSpaces()
                cleanup.cacheClearDialog.dismiss()
            }
            23 -> {
                val cleanup = target as SettingsStorageFragment
                makeWithIcon(
                    cleanup.requireContext(),
                    cleanup.requireView(),
                    R.string.msg_clear_success,
                    -1,
                    R.drawable.success_icon_filled
                ).show()
                // Data clearing recreates the data folder and recalculates space in the same way
                // as the cache branch, then rebuilds the library lists.
                ImprovedFolderManager.getApplicationDataFolder(2)?.mkdirs()
                ImprovedFolderManager.getStorage(1, 0).recalculateSpaces()
                if (ImprovedFolderManager.anyExternalAvailable) ImprovedFolderManager.getStorage(2, 0).recalculateSpaces()
                cleanup.dataClearDialog.dismiss()
                ImprovedFolderManager.regenerateList(1)
                // The first title is renamed after regenerateList(1) and before regenerateList(2),
                // so titles must hold at least one entry by then or the index fails.
                ImprovedFolderManager.titles[0].name =
                    cleanup.resources.getString(R.string.uncategorized)
                ImprovedFolderManager.regenerateList(2)
            }
            26 -> {
                // Updates the library title only while it is still in the library list.
                if (ImprovedFolderManager.titles.contains((target as ChapterDownloadState).libraryTitle as ImprovedTitleInfo))
                    ((target as ChapterDownloadState).libraryTitle as ImprovedTitleInfo).update()
            }
            else -> {
                // Any other classId passes the listener held in target to a callback task that
                // runs on the main thread.
                AsyncExecutor.executeOnMainThread(TitleIconStorage.CallbackTask(7, target as OperationResultListener))
            }
        }
    }

    /**
     * The failure branches mirror onSuccess but do not recreate folders. Cache and data failures
     * still recalculate space and close their dialogs, though only the cache branch logs the
     * exception.
     */
    override fun onFail(exception: Exception) {
        when (classId) {
            21 -> Log.wtf("Dev settings", exception)
            22 -> {
                val cleanup = target as SettingsStorageFragment

                makeWithIcon(
                    cleanup.requireContext(),
                    cleanup.requireView(),
                    R.string.msg_clear_failed,
                    -1,
                    R.drawable.error_icon_filled
                ).show()
                Log.wtf("Cache clear", exception)
                ImprovedFolderManager.getStorage(1, 0).recalculateSpaces()
                if (ImprovedFolderManager.anyExternalAvailable) ImprovedFolderManager.getStorage(2, 0).recalculateSpaces()
                cleanup.cacheClearDialog.dismiss()
            }
            23 -> {
                val cleanup = target as SettingsStorageFragment

                makeWithIcon(
                    cleanup.requireContext(),
                    cleanup.requireView(),
                    R.string.msg_clear_failed,
                    -1,
                    R.drawable.error_icon_filled
                ).show()
                ImprovedFolderManager.getStorage(1, 0).recalculateSpaces()
                if (ImprovedFolderManager.anyExternalAvailable) ImprovedFolderManager.getStorage(2, 0).recalculateSpaces()
                cleanup.dataClearDialog.dismiss()
            }
            26 -> {
            }
            else -> {
                AsyncExecutor.executeOnMainThread(
                    ExtractFailureNotifier(target as OperationResultListener, exception, 1)
                )
            }
        }
    }

    /**
     * Reschedules the title search on the main thread for the dialog held in target, then returns
     * a NoOpAction.
     */
    fun onFailed(exception: Exception): NoOpAction {
        AsyncExecutor.executeOnMainThread(
            SearchTitlesRunnable(target as TitlesFetchDialog, true)
        )
        return NoOpAction()
    }

    /**
     * classId 25 finishes a chapter download described by a StatusLine; any other classId finishes
     * a title download held in an InternetTaskHolder.
     */
    override fun onFinish() {
        when (classId) {
            25 -> {
                val statusLine = target as StatusLine
                val downloadState: ChapterDownloadState = statusLine.protocol as ChapterDownloadState
                val downloadListeners =
                    (downloadState.siteChapter as InternetChapterInfo).downloadListeners
                // Each listener with a classId other than 0 or 1 is a chapter row; its progress is
                // reset to 0, the download button is shown again and the row is dimmed to alpha
                // 0.4.
                for (downloadListener in downloadListeners) {
                    val listener = downloadListener as ChapterProgressListener
                    ImprovedFolderManager.chapters.indexOf(downloadState.localChapter as ImprovedChapterInfo)
                    when (listener.classId) {
                        0 -> {}
                        1 -> {}
                        else -> {
                            val holder: InternetChaptersAdapter.ViewHolder =
                                listener.obj as InternetChaptersAdapter.ViewHolder
                            holder.chapterProgressPerc.isIndeterminate = false
                            setProgressCompat(holder.chapterProgressPerc, 0, true)
                            holder.chapterDownload.visibility = View.VISIBLE
                            holder.setAlpha(0.4f)
                        }
                    }
                }
                // Removing the chapter from the shared in-download set lets other screens treat it
                // as no longer downloading.
                InternetChaptersAdapter.internetChaptersInDownload.remove(downloadState.siteChapter as InternetChapterInfo)
                // The ".downloads" file in the chapter folder is removed once the chapter is
                // complete, before update() re-reads the folder.
                File((downloadState.localChapter as ImprovedChapterInfo).path, ".downloads").delete()
                (downloadState.localChapter as ImprovedChapterInfo).isPostCreated = true
                (downloadState.localChapter as ImprovedChapterInfo).isInDownload = false
                (downloadState.localChapter as ImprovedChapterInfo).update()
                // The chapter id is added to the selected saved site's downloadIds only if it is
                // missing, so repeated finishes do not add the id twice.
                if (!((downloadState.libraryTitle as ImprovedTitleInfo).savedSites[(downloadState.libraryTitle as ImprovedTitleInfo).selectedSavedSites] as ImprovedTitleInfo.SavedSite).downloadIds.contains((downloadState.siteChapter as InternetChapterInfo).id))
                    ((downloadState.libraryTitle as ImprovedTitleInfo).savedSites[(downloadState.libraryTitle as ImprovedTitleInfo).selectedSavedSites] as ImprovedTitleInfo.SavedSite).downloadIds.add((downloadState.siteChapter as InternetChapterInfo).id)
                if (ImprovedFolderManager.titles.contains(downloadState.libraryTitle as ImprovedTitleInfo))
                    (downloadState.libraryTitle as ImprovedTitleInfo).update()
                val path = (downloadState.localChapter as ImprovedChapterInfo).path
                // Runs a background storage task on the chapter folder after the model is updated.
                AsyncExecutor.execute(ImprovedFolderManagerStorageTask(path, 1))
                ImprovedFolderManager.chapters.indexOf(downloadState.localChapter as ImprovedChapterInfo)
                // checkNotNull throws IllegalStateException if the chapters adapter has no
                // callback. The StatusLine code field indexes the downloader's chapters, and that
                // chapter is marked as downloaded once.
                checkNotNull((downloadState.chaptersAdapter as InternetChaptersAdapter).callback)
                ((statusLine.message as ChaptersDownloader).chapters[statusLine.code] as InternetChapterInfo).isDownloadedOnce = true
                (statusLine.message as ChaptersDownloader).downloads--
                if ((statusLine.message as ChaptersDownloader).downloads <= 0) {
                    // When the shared counter drops to 0 or below, the preview task runs and the
                    // counter is set back to 0. For example, 1 becomes 0 and the task runs, while
                    // a value that reached -1 is reset to 0.
                    AsyncExecutor.execute(FilePickerCompatPreviewTask(4))
                    (statusLine.message as ChaptersDownloader).downloads = 0
                }
            }
            else -> {
                // In the title branch, rows whose listener classId is not 0 have their progress
                // reset and the download button shown, but they are not dimmed, unlike chapter
                // rows.
                val taskHolder = target as InternetTaskHolder
                for (eventsListener in (taskHolder.loginViewOrFoundTitle as InternetTitleInfo).eventsListeners) {
                    val listener = eventsListener as InternetTitleListener
                    ImprovedFolderManager.titles.indexOf(taskHolder.dialogOrLibraryTitle as ImprovedTitleInfo)
                    when (listener.classId) {
                        0 -> {}
                        else -> {
                            val holder: InternetTitlesAdapter.ViewHolder =
                                listener.obj as InternetTitlesAdapter.ViewHolder
                            holder.titleProgressPerc.isIndeterminate = false
                            setProgressCompat(holder.titleProgressPerc, 0, true)
                            holder.titleDownload.visibility = View.VISIBLE
                        }
                    }
                }
                // Once the title leaves the shared in-download set, its flags are set to finished
                // and update is called so its views refresh.
                InternetTitlesAdapter.internetTitlesInDownload.remove(taskHolder.loginViewOrFoundTitle as InternetTitleInfo)
                val title = taskHolder.dialogOrLibraryTitle as ImprovedTitleInfo
                title.isPostCreated = true
                title.isInDownload = false
                title.update()
                ImprovedFolderManager.titles.indexOf(taskHolder.dialogOrLibraryTitle as ImprovedTitleInfo)
                checkNotNull((taskHolder.fragmentOrAdapter as InternetTitlesAdapter).callback)
            }
        }
    }

    /**
     * Pushes a progress value to every listening row and into the model; each bar's max is set to
     * 100 first, so downloadProgress is read as a percentage, where 50 fills half the bar.
     */
    override fun onProgress(downloadProgress: Int) {
        when (classId) {
            25 -> {
                val downloadState: ChapterDownloadState = (target as StatusLine).protocol as ChapterDownloadState

                val downloadListeners = (downloadState.siteChapter as InternetChapterInfo).downloadListeners
                for (downloadListener in downloadListeners) {
                    val listener = downloadListener as ChapterProgressListener
                    ImprovedFolderManager.chapters.indexOf(downloadState.localChapter as ImprovedChapterInfo)
                    when (listener.classId) {
                        0 -> {}
                        1 -> {}
                        else -> {
                            val holder: InternetChaptersAdapter.ViewHolder =
                                listener.obj as InternetChaptersAdapter.ViewHolder
                            holder.chapterProgressPerc.isIndeterminate = false
                            holder.chapterProgressPerc.max = 100
                            setProgressCompat(
                                holder.chapterProgressPerc,
                                downloadProgress,
                                true
                            )
                        }
                    }
                }
                (downloadState.localChapter as ImprovedChapterInfo).downloadProgress =
                    downloadProgress
                (downloadState.localChapter as ImprovedChapterInfo).update()
                ImprovedFolderManager.chapters.indexOf(downloadState.localChapter as ImprovedChapterInfo)
                checkNotNull((downloadState.chaptersAdapter as InternetChaptersAdapter).callback)
            }
            else -> {
                // The title branch applies the same percentage to title rows and to the library
                // title's downloadProgress.
                val taskHolder = target as InternetTaskHolder
                for (eventsListener in (taskHolder.loginViewOrFoundTitle as InternetTitleInfo).eventsListeners) {
                    val listener = eventsListener as InternetTitleListener
                    ImprovedFolderManager.titles.indexOf(taskHolder.dialogOrLibraryTitle as ImprovedTitleInfo)
                    when (listener.classId) {
                        0 -> {}
                        else -> {
                            val holder: InternetTitlesAdapter.ViewHolder =
                                listener.obj as InternetTitlesAdapter.ViewHolder
                            holder.titleProgressPerc.isIndeterminate = false
                            holder.titleProgressPerc.max = 100
                            setProgressCompat(
                                holder.titleProgressPerc,
                                downloadProgress,
                                true
                            )
                        }
                    }
                }
                val title = taskHolder.dialogOrLibraryTitle as ImprovedTitleInfo
                title.downloadProgress = downloadProgress
                title.update()
                ImprovedFolderManager.titles.indexOf(taskHolder.dialogOrLibraryTitle as ImprovedTitleInfo)
                checkNotNull((taskHolder.fragmentOrAdapter as InternetTitlesAdapter).callback)
            }
        }
    }

    /**
     * classId 25 passes the error code to the chapter's download state and decrements the shared
     * counter. Unlike onFinish, it neither checks for zero nor runs the preview task. Other
     * classIds pass the error to the task holder's onFailed.
     */
    override fun onFail(error: Int) {
        when (classId) {
            25 -> {
                val statusLine = target as StatusLine
                (statusLine.protocol as ChapterDownloadState).onFailed(error)
                (statusLine.message as ChaptersDownloader).downloads--
            }
            else -> {
                (target as InternetTaskHolder).onFailed(error)
            }
        }
    }
}
