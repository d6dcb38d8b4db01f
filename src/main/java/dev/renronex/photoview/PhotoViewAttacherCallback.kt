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
import androidx.appcompat.view.menu.MenuBuilder.Callback
import androidx.appcompat.widget.Toolbar
import androidx.cardview.widget.`CardView$1`
import androidx.core.graphics.Insets
import androidx.core.view.MenuHostHelper
import androidx.core.view.OnApplyWindowInsetsListener
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.accessibility.AccessibilityViewCommand
import androidx.recyclerview.widget.RecyclerView
import com.github.junrar.io.RandomAccessInputStream
import com.github.junrar.unpack.vm.VMPreparedOperand
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.appbar.CollapsingToolbarLayout
import com.google.android.material.behavior.SwipeDismissBehavior
import com.google.android.material.button.MaterialButton
import com.google.android.material.internal.ScrimInsetsFrameLayout
import com.google.android.material.internal.ViewOverlayApi14.OverlayViewGroup
import com.google.android.material.internal.ViewUtils
import com.google.android.material.navigation.NavigationBarView
import com.google.android.material.navigation.NavigationView
import com.google.android.material.navigationrail.NavigationRailView
import com.google.android.material.snackbar.BaseTransientBottomBar.Behavior
import com.google.android.material.tooltip.TooltipDrawable
import com.google.android.play.core.appupdate.internal.zzaf
import com.google.android.play.core.appupdate.zzi
import dev.renronex.redm.R
import dev.renronex.redm.activities.main.MainActivity
import dev.renronex.redm.activities.main.ui.TitlesFetchDialog
import dev.renronex.redm.activities.main.ui.`TitlesFetchDialog$searchTitles$1$$ExternalSyntheticLambda0`
import dev.renronex.redm.activities.settings.fragments.SettingsDeveloperFragment
import dev.renronex.redm.activities.settings.fragments.SettingsStorageFragment
import dev.renronex.redm.adapters.BugsAdapter
import dev.renronex.redm.adapters.InternetChaptersAdapter
import dev.renronex.redm.adapters.InternetTitlesAdapter
import dev.renronex.redm.compats.`FilePickerCompat$3$$ExternalSyntheticLambda0`
import dev.renronex.redm.helpers.AsyncExecutor
import dev.renronex.redm.internet.ChaptersDownloader
import dev.renronex.redm.internet.`TitlesFetcher$TitlesListGenerationListener$DefaultImpls$$ExternalSyntheticLambda0`
import dev.renronex.redm.internet.downloads.DownloadManager
import dev.renronex.redm.internet.models.InternetChapterInfo
import dev.renronex.redm.internet.models.InternetTitleInfo
import dev.renronex.redm.manager.ImprovedFolderManager
import dev.renronex.redm.manager.`ImprovedFolderManager$$ExternalSyntheticLambda36`
import dev.renronex.redm.manager.listeners.MultiOperationsListener
import dev.renronex.redm.manager.listeners.OperationResultListener
import dev.renronex.redm.manager.models.ImprovedChapterInfo
import dev.renronex.redm.manager.models.ImprovedTitleInfo
import dev.renronex.redm.manager.operations.`FilesOperations$$ExternalSyntheticLambda15`
import dev.renronex.redm.storages.IconCheckListener
import dev.renronex.redm.storages.`TitleIconStorage$$ExternalSyntheticLambda2`
import java.io.BufferedInputStream
import java.io.File
import java.io.FileInputStream
import java.io.IOException
import java.io.InputStream
import kotlin.jvm.JvmClassMappingKt
import kotlin.math.max
import kotlin.math.min
import okhttp3.Dispatcher
import okhttp3.`RequestBody$2`
import okhttp3.internal.http.StatusLine
import okhttp3.internal.http2.Settings
import org.conscrypt.`OpenSSLProvider$$ExternalSyntheticOutline0`
import org.jsoup.helper.Validate

/**
 * Behaviour is chosen by classId, and target's type depends on it: 1 stream, 2 volume map, 10
 * OverlayViewGroup, 11 ViewOverlay, 16 null. Any other id casts target to whatever that branch
 * expects, so a mismatched pair fails with ClassCastException.
 */
class PhotoViewAttacherCallback(@JvmField val classId: Int, @JvmField var target: Any?) :
    OnApplyWindowInsetsListener, AccessibilityViewCommand,
    MaterialButton.OnPressedChangeListener, Callback, ViewUtils.OnApplyWindowInsetsListener, zzaf, IconCheckListener,
    MultiOperationsListener, OperationResultListener, DownloadManager.ProgressListener {
    /**
     * A single stream is registered as volume 1, the number nextVolume(null) starts from.
     */
    constructor(target: FileInputStream) : this(2, HashMap<Int, InputStream>().apply { put(1, target) })
    /**
     * The stream is buffered and wrapped so readFully and setPosition can treat it as
     * RandomAccessInputStream.
     */
    constructor(target: InputStream) : this(1, RandomAccessInputStream(BufferedInputStream(target)))
    constructor(target: ViewGroup) : this(11, target.overlay)
    /**
     * target is set after the delegated call because the overlay group needs this instance, which
     * does not exist yet during that call.
     */
    constructor(context: Context, target: ViewGroup, content: ViewGroup) : this(10, null) {
        this.target = OverlayViewGroup(context, target, content, this)
    }
    constructor(target: Behavior) : this(16, null) {
        // Both values are clamped to [0, 1]: 0.1 and 0.6 stay as they are, and a value of 1.5
        // would become 1.
        target.alphaStartSwipeDistance = min(max(0f, 0.1f), 1f)
        target.alphaEndSwipeDistance = min(max(0f, 0.6f), 1f)
        target.swipeDirection = SwipeDismissBehavior.SWIPE_DIRECTION_START_TO_END
    }

    private fun onChaptersDownloadFail(exception: Exception) {}

    private fun onNavigationBarMenuModeChange(menu: MenuBuilder) {}

    private fun onNavigationViewMenuModeChange(menu: MenuBuilder) {}

    private fun onChaptersDownloadStart() {}

    private fun onTitleDownloadStart() {}

    /**
     * Zoom-in is ignored once scale reaches mMaxScale. A factor below 1 still applies, so the user
     * can always zoom out from the maximum.
     */
    fun onScale(scaleFactor: Float, focusX: Float, focusY: Float, dx: Float, dy: Float) {
        val attacher = target as PhotoViewAttacher
        if ((attacher.scale < attacher.mMaxScale || scaleFactor < 1f)) {
            attacher.mSuppMatrix.postScale(scaleFactor, scaleFactor, focusX, focusY)
            // The translation is applied after scaling, in screen space, so the pan follows the
            // focus point's movement.
            attacher.mSuppMatrix.postTranslate(dx, dy)
            attacher.checkAndDisplayMatrix()
        }
    }

    fun add(drawable: TooltipDrawable) {
        when (classId) {
            10 -> {
                val group = target as OverlayViewGroup
                // A disposed overlay has been removed from its host, so further adds are rejected
                // with IllegalStateException.
                check(!group.disposed) {
                    ("This overlay was disposed already. "
                            + "Please use a new one via ViewGroupUtils.getOverlay()")
                }
                // The drawable list is created lazily on the first add.
                if (group.drawables == null) {
                    group.drawables = ArrayList<Drawable>()
                }
                val drawables = group.drawables
                // Adding the same drawable twice is a no-op.
                if (!drawables.contains(drawable)) {
                    drawables.add(drawable)
                    group.invalidate(drawable.bounds)
                    // Setting the callback routes the drawable's own invalidations to the group.
                    drawable.callback = group
                }
            }
            else -> {
                (target as ViewOverlay).add(drawable)
            }
        }
    }

    fun remove(drawable: TooltipDrawable) {
        when (classId) {
            10 -> {
                val group = target as OverlayViewGroup
                val drawables = group.drawables
                // If nothing was ever added, there is nothing to remove and the overlay stays
                // attached.
                if (drawables != null) {
                    drawables.remove(drawable)
                    group.invalidate(drawable.bounds)
                    drawable.callback = null
                    // Dispose the overlay once it holds neither views nor drawables
                    if (group.childCount == 0) {
                        val remaining = group.drawables
                        if (remaining == null || remaining.size == 0) {
                            // After disposal, add() throws, so a new overlay must be obtained.
                            group.disposed = true
                            group.hostView.removeView(group)
                        }
                    }
                }
            }
            else -> {
                (target as ViewOverlay).remove(drawable)
            }
        }
    }

    @Throws(IOException::class)
    fun readFully(b: ByteArray, len: Int): Int {
        var n = 0
        do {
            val count: Int = (target as RandomAccessInputStream).read(b, n, len - n)
            if (count < 0) {
                return len
            }
            n += count
        } while (n < len)
        return len
    }

    fun setPosition(l: Long) {
        val stream = target as RandomAccessInputStream
        // A negative position is clamped to the start of the stream.
        if (l < 0) {
            stream.pointer = 0
        } else {
            stream.pointer = l
        }
    }

    fun nextVolume(settings: Settings?): Settings? {
        @Suppress("UNCHECKED_CAST")
        val map = target as HashMap<Int, InputStream>
        // A null argument asks for the first volume, which is always number 1, even when no stream
        // is mapped to 1.
        if (settings == null) {
            return Settings(1, map[1])
        }
        // Volumes are numbered consecutively. From volume 1 the next is 2, and null is returned at
        // the first gap, which ends the sequence.
        val nextNumber = settings.set + 1
        val inputStream = map[nextNumber]
        return if (inputStream != null) {
            Settings(nextNumber, inputStream)
        } else {
            null
        }
    }

    override fun zza(): Any? {
        return (target as zzi).zza
    }

    override fun onStart() {}

    override fun onFind(drawable: Drawable?) {
        // The icon view is made visible before the drawable is set.
        val holder = target as `CardView$1`
        (holder.mCardBackground as Toolbar).findViewById<View>(R.id.title_icon_iv).visibility = View.VISIBLE
        ((holder.mCardBackground as Toolbar).findViewById<View>(R.id.title_icon_iv) as ImageView).setImageDrawable(drawable)
    }

    override fun onMiss() {}

    override fun onMenuModeChange(menu: MenuBuilder) {}

    /**
     * Returning true marks the event consumed, so the item is not selected. For NavigationBarView,
     * a listener that accepts the item (true) makes this return false so selection goes ahead. A
     * missing listener also lets it go ahead.
     */
    override fun onMenuItemSelected(menu: MenuBuilder, item: MenuItem): Boolean {
        when (classId) {
            12 -> {
                val listener = (target as NavigationBarView).selectedListener
                if (listener == null || listener.onNavigationItemSelected(item)) {
                    return false
                }
                return true
            }
            else -> {
                // For NavigationView, the listener's result is passed through unchanged, and a
                // missing listener reads as false.
                val listener = (target as NavigationView).listener
                if (listener == null || !listener.onNavigationItemSelected(item)) {
                    return false
                }
                return true
            }
        }
    }

    override fun onAllCompleted() {
        // The selection is cleared before the count text is reset, so the title and the set both
        // show zero.
        BugsAdapter.selectedItems.clear()
        JvmClassMappingKt.setText(
            (target as View).findViewById<TextView>(R.id.dialog_top_bar_title),
            "0 selected..."
        )
    }

    override fun onOneBegin(index: Int, bundle: Bundle?) {}

    override fun perform(view: View): Boolean {
        val swipeDismissBehavior: SwipeDismissBehavior<*> = target as SwipeDismissBehavior<*>
        if (swipeDismissBehavior.canSwipeDismissView(view)) {
            // Directions are logical. START_TO_END dismisses leftward in RTL, and END_TO_START
            // dismisses leftward in LTR.
            val isRtl = ViewCompat.getLayoutDirection(view) == ViewCompat.LAYOUT_DIRECTION_RTL
            val direction: Int = swipeDismissBehavior.swipeDirection
            val targetTranslation = if ((direction == SwipeDismissBehavior.SWIPE_DIRECTION_START_TO_END && isRtl)
                        || (direction == SwipeDismissBehavior.SWIPE_DIRECTION_END_TO_START && !isRtl)
            ) {
                // Dismiss to the left
                -view.width
            } else {
                // Dismiss to the right
                view.width
            }

            // The view is moved a full width off its side, so a view 300 wide shifts by -300 or
            // 300, and is then hidden through alpha.
            ViewCompat.offsetLeftAndRight(view, targetTranslation)
            view.alpha = 0f

            val listener = swipeDismissBehavior.listener

            // The listener is told only after the view is already offscreen. A view that cannot be
            // dismissed returns false and stays put.
            listener?.onDismiss(view)
            return true
        }
        return false
    }

    override fun onOneCompleted(position: Int) {
        val list = (target as View).findViewById<RecyclerView>(R.id.bugs_rv)
        // The adapter must already be attached, otherwise !! throws.
        list.adapter!!.notifyItemRemoved(position)
    }

    override fun onSuccess() {
        when (classId) {
            21 -> {
                val fragment = target as SettingsDeveloperFragment
                `RequestBody$2`.makeWithIcon(
                    fragment.requireContext(),
                    fragment.requireView(),
                    R.string.succ_bug_bucket_dropped,
                    -1,
                    R.drawable.success_icon_filled
                ).show()
                // After the bug bucket is dropped, its folder is recreated and the in-memory list
                // is cleared so both agree that it is empty.
                File(ImprovedFolderManager.getApplicationDataFolder(4), "bugs").mkdirs()
                ImprovedFolderManager.bugs.clear()
            }
            22 -> {
                val cleanup = target as SettingsStorageFragment.Cleanup
                `RequestBody$2`.makeWithIcon(
                    cleanup.owner.requireContext(),
                    cleanup.owner.requireView(),
                    R.string.msg_clear_success,
                    -1,
                    R.drawable.success_icon_filled
                ).show()
                // The cache folder is recreated so later writes do not fail on a missing
                // directory.
                ImprovedFolderManager.getApplicationCacheFolder(2).mkdirs()
                ImprovedFolderManager.getStorage(1, 0).recalculateSpaces()
                // Storage 2 is recalculated only when external storage is available.
                if (ImprovedFolderManager.anyExternalAvailable) ImprovedFolderManager.getStorage(2, 0).recalculateSpaces()
                cleanup.owner.buildCacheClearDialog.dismiss()
            }
            23 -> {
                val cleanup = target as SettingsStorageFragment.Cleanup
                `RequestBody$2`.makeWithIcon(
                    cleanup.owner.requireContext(),
                    cleanup.owner.requireView(),
                    R.string.msg_clear_success,
                    -1,
                    R.drawable.success_icon_filled
                ).show()
                ImprovedFolderManager.getApplicationDataFolder(2).mkdirs()
                ImprovedFolderManager.getStorage(1, 0).recalculateSpaces()
                if (ImprovedFolderManager.anyExternalAvailable) ImprovedFolderManager.getStorage(2, 0).recalculateSpaces()
                cleanup.owner.buildDataClearDialog.dismiss()
                // After list 1 is regenerated, titles must be non-empty, because entry 0 is
                // renamed to the localized uncategorized label before list 2 is built.
                ImprovedFolderManager.regenerateList(1)
                ImprovedFolderManager.titles[0].name =
                    cleanup.owner.resources.getString(R.string.uncategorized)
                ImprovedFolderManager.regenerateList(2)
            }
            26 -> {
                // Only a title still present in the manager's list is updated.
                if (ImprovedFolderManager.titles.contains((target as Dispatcher).readyAsyncCalls as ImprovedTitleInfo))
                    ((target as Dispatcher).readyAsyncCalls as ImprovedTitleInfo).update()
            }
            else -> {
                AsyncExecutor.executeOnMainThread(`TitleIconStorage$$ExternalSyntheticLambda2`(7, target as `CardView$1`))
            }
        }
    }

    override fun onFail(exception: Exception) {
        when (classId) {
            21 -> Log.wtf("Dev settings", exception)
            22 -> {
                val cleanup = target as SettingsStorageFragment.Cleanup

                `RequestBody$2`.makeWithIcon(
                    cleanup.owner.requireContext(),
                    cleanup.owner.requireView(),
                    R.string.msg_clear_failed,
                    -1,
                    R.drawable.error_icon_filled
                ).show()
                Log.wtf("Cache clear", exception)
                ImprovedFolderManager.getStorage(1, 0).recalculateSpaces()
                if (ImprovedFolderManager.anyExternalAvailable) ImprovedFolderManager.getStorage(2, 0).recalculateSpaces()
                cleanup.owner.buildCacheClearDialog.dismiss()
            }
            23 -> {
                val cleanup = target as SettingsStorageFragment.Cleanup

                `RequestBody$2`.makeWithIcon(
                    cleanup.owner.requireContext(),
                    cleanup.owner.requireView(),
                    R.string.msg_clear_failed,
                    -1,
                    R.drawable.error_icon_filled
                ).show()
                ImprovedFolderManager.getStorage(1, 0).recalculateSpaces()
                if (ImprovedFolderManager.anyExternalAvailable) ImprovedFolderManager.getStorage(2, 0).recalculateSpaces()
                cleanup.owner.buildDataClearDialog.dismiss()
            }
            // Failures for this id are ignored.
            26 -> {
            }
            else -> {
                AsyncExecutor.executeOnMainThread(
                    `FilesOperations$$ExternalSyntheticLambda15`(target as `CardView$1`, exception, 1)
                )
            }
        }
    }

    fun onFailed(exception: Exception): `TitlesFetcher$TitlesListGenerationListener$DefaultImpls$$ExternalSyntheticLambda0` {
        AsyncExecutor.executeOnMainThread(
            `TitlesFetchDialog$searchTitles$1$$ExternalSyntheticLambda0`(target as TitlesFetchDialog, 1)
        )
        return `TitlesFetcher$TitlesListGenerationListener$DefaultImpls$$ExternalSyntheticLambda0`()
    }

    override fun onFinish() {
        when (classId) {
            25 -> {
                val msg = target as StatusLine
                val dispatcher: Dispatcher = msg.protocol as Dispatcher
                val downloadListeners =
                    (dispatcher.runningAsyncCalls as InternetChapterInfo).downloadListeners
                for (downloadListener in downloadListeners) {
                    val listener = downloadListener as MainActivity.ChapterDownloadListener
                    ImprovedFolderManager.chapters.indexOf(dispatcher.executorService as ImprovedChapterInfo)
                    when (listener.classId) {
                        0 -> {}
                        1 -> {}
                        else -> {
                            val holder: InternetChaptersAdapter.ViewHolder =
                                listener.target as InternetChaptersAdapter.ViewHolder
                            // The row is reset to progress 0 with the download button showing and
                            // the row dimmed. Listeners with classId 0 or 1 are left alone.
                            holder.chapterProgressPerc.isIndeterminate = false
                            JvmClassMappingKt.setProgressCompat(holder.chapterProgressPerc, 0, true)
                            holder.chapterDownload.visibility = View.VISIBLE
                            holder.setAlpha(0.4f)
                        }
                    }
                }
                // The order matters: the chapter leaves the in-download set and is marked as
                // created and no longer downloading before update() runs.
                InternetChaptersAdapter.internetChaptersInDownload.remove(dispatcher.runningAsyncCalls as InternetChapterInfo)
                (dispatcher.executorService as ImprovedChapterInfo).isPostCreated = true
                (dispatcher.executorService as ImprovedChapterInfo).isInDownload = false
                (dispatcher.executorService as ImprovedChapterInfo).update()
                // The ".downloads" file in the chapter folder is removed once the chapter is
                // complete.
                File((dispatcher.executorService as ImprovedChapterInfo).path, ".downloads").delete()
                // The chapter id is added to the selected saved site's downloadIds only once, so
                // repeated completions cause no duplicates.
                if (!((dispatcher.readyAsyncCalls as ImprovedTitleInfo).savedSites[(dispatcher.readyAsyncCalls as ImprovedTitleInfo).selectedSavedSites] as ImprovedTitleInfo.SavedSite).downloadIds.contains((dispatcher.runningAsyncCalls as InternetChapterInfo).id))
                    ((dispatcher.readyAsyncCalls as ImprovedTitleInfo).savedSites[(dispatcher.readyAsyncCalls as ImprovedTitleInfo).selectedSavedSites] as ImprovedTitleInfo.SavedSite).downloadIds.add((dispatcher.runningAsyncCalls as InternetChapterInfo).id)
                // The title is updated only if it is still tracked by the manager.
                if (ImprovedFolderManager.titles.contains(dispatcher.readyAsyncCalls as ImprovedTitleInfo))
                    (dispatcher.readyAsyncCalls as ImprovedTitleInfo).update()
                val path = (dispatcher.executorService as ImprovedChapterInfo).path
                AsyncExecutor.execute(`ImprovedFolderManager$$ExternalSyntheticLambda36`(1, path))
                ImprovedFolderManager.chapters.indexOf(dispatcher.executorService as ImprovedChapterInfo)
                checkNotNull((dispatcher.runningSyncCalls as InternetChaptersAdapter).callback)
                ((msg.message as ChaptersDownloader).chapters[msg.code] as InternetChapterInfo).isDownloadedOnce = true
                (msg.message as ChaptersDownloader).downloads--
                if ((msg.message as ChaptersDownloader).downloads <= 0) {
                    AsyncExecutor.execute(`FilePickerCompat$3$$ExternalSyntheticLambda0`(4))
                    (msg.message as ChaptersDownloader).downloads = 0
                }
            }
            else -> {
                val helper = target as MenuHostHelper
                for (eventsListener in (helper.mOnInvalidateMenuCallback as InternetTitleInfo).eventsListeners) {
                    val listener = eventsListener as MainActivity.InternetTitleListener
                    ImprovedFolderManager.titles.indexOf(helper.mMenuProviders as ImprovedTitleInfo)
                    when (listener.classId) {
                        0 -> {}
                        else -> {
                            val holder: InternetTitlesAdapter.ViewHolder =
                                listener.target as InternetTitlesAdapter.ViewHolder
                            holder.titleProgressPerc.isIndeterminate = false
                            JvmClassMappingKt.setProgressCompat(holder.titleProgressPerc, 0, true)
                            holder.titleDownload.visibility = View.VISIBLE
                        }
                    }
                }
                // The title leaves the in-download set before its state flags are changed and
                // update() runs.
                InternetTitlesAdapter.internetTitlesInDownload.remove(helper.mOnInvalidateMenuCallback as InternetTitleInfo)
                val title = helper.mMenuProviders as ImprovedTitleInfo
                title.isPostCreated = true
                title.isInDownload = false
                title.update()
                ImprovedFolderManager.titles.indexOf(helper.mMenuProviders as ImprovedTitleInfo)
                checkNotNull((helper.mProviderToLifecycleContainers as InternetTitlesAdapter).callback)
            }
        }
    }

    override fun onProgress(downloadProgress: Int) {
        when (classId) {
            25 -> {
                val dispatcher: Dispatcher = (target as StatusLine).protocol as Dispatcher

                val downloadListeners = (dispatcher.runningAsyncCalls as InternetChapterInfo).downloadListeners
                for (downloadListener in downloadListeners) {
                    val listener = downloadListener as MainActivity.ChapterDownloadListener
                    ImprovedFolderManager.chapters.indexOf(dispatcher.executorService as ImprovedChapterInfo)
                    when (listener.classId) {
                        0 -> {}
                        1 -> {}
                        else -> {
                            val holder: InternetChaptersAdapter.ViewHolder =
                                listener.target as InternetChaptersAdapter.ViewHolder
                            holder.chapterProgressPerc.isIndeterminate = false
                            // With max at 100, downloadProgress is a percentage: 45 fills 45% of
                            // the bar.
                            holder.chapterProgressPerc.max = 100
                            JvmClassMappingKt.setProgressCompat(
                                holder.chapterProgressPerc,
                                downloadProgress,
                                true
                            )
                        }
                    }
                }
                (dispatcher.executorService as ImprovedChapterInfo).downloadProgress =
                    downloadProgress
                (dispatcher.executorService as ImprovedChapterInfo).update()
                ImprovedFolderManager.chapters.indexOf(dispatcher.executorService as ImprovedChapterInfo)
                checkNotNull((dispatcher.runningSyncCalls as InternetChaptersAdapter).callback)
            }
            else -> {
                val helper = target as MenuHostHelper
                for (eventsListener in (helper.mOnInvalidateMenuCallback as InternetTitleInfo).eventsListeners) {
                    val listener = eventsListener as MainActivity.InternetTitleListener
                    ImprovedFolderManager.titles.indexOf(helper.mMenuProviders as ImprovedTitleInfo)
                    when (listener.classId) {
                        0 -> {}
                        else -> {
                            val holder: InternetTitlesAdapter.ViewHolder =
                                listener.target as InternetTitlesAdapter.ViewHolder
                            holder.titleProgressPerc.isIndeterminate = false
                            holder.titleProgressPerc.max = 100
                            JvmClassMappingKt.setProgressCompat(
                                holder.titleProgressPerc,
                                downloadProgress,
                                true
                            )
                        }
                    }
                }
                val title = helper.mMenuProviders as ImprovedTitleInfo
                // The progress is stored on the title as well, so a rebound row shows the current
                // value.
                title.downloadProgress = downloadProgress
                title.update()
                ImprovedFolderManager.titles.indexOf(helper.mMenuProviders as ImprovedTitleInfo)
                checkNotNull((helper.mProviderToLifecycleContainers as InternetTitlesAdapter).callback)
            }
        }
    }

    override fun onFail(error: Int) {
        when (classId) {
            25 -> {
                val line = target as StatusLine
                (line.protocol as Dispatcher).onFailed(error)
                (line.message as ChaptersDownloader).downloads--
            }
            else -> {
                `OpenSSLProvider$$ExternalSyntheticOutline0`.m_2("code", error)
                (target as MenuHostHelper).onFailed(error)
            }
        }
    }

    /**
     * initialPadding maps Type to start, Data to top, Base to end and offset to bottom. The system
     * bar insets are added to these fields in place before the padding is applied.
     */
    override fun onApplyWindowInsets(v: View, rootInsets: WindowInsetsCompat, initialPadding: VMPreparedOperand): WindowInsetsCompat {
        val railView = target as NavigationRailView
        val insets = rootInsets.getInsets(WindowInsetsCompat.Type.systemBars())
        // A null per-side flag falls back to the rail's fitsSystemWindows, so an unset flag
        // follows the view attribute.
        if (railView.paddingTopSystemWindowInsets ?: ViewCompat.getFitsSystemWindows(railView)) {
            initialPadding.Data += insets.top
        }
        if (railView.paddingBottomSystemWindowInsets ?: ViewCompat.getFitsSystemWindows(railView)) {
            initialPadding.offset += insets.bottom
        }
        if (railView.paddingStartSystemWindowInsets ?: ViewCompat.getFitsSystemWindows(railView)) {
            // In RTL the start edge is the right edge, so the right inset is added to the start
            // padding.
            if (ViewUtils.isLayoutRtl(v)) {
                initialPadding.Type += insets.right
            } else {
                initialPadding.Type += insets.left
            }
        }
        ViewCompat.setPaddingRelative(
            v,
            initialPadding.Type,
            initialPadding.Data,
            initialPadding.Base,
            initialPadding.offset
        )
        // Insets are returned unconsumed, so siblings and children still receive them.
        return rootInsets
    }

    override fun onApplyWindowInsets(v: View, rootInsets: WindowInsetsCompat): WindowInsetsCompat {
        when (classId) {
            3 -> {
                val layout = target as AppBarLayout
                // Insets are kept only when the layout fits system windows, otherwise null is
                // stored. The comparison stops identical insets from causing another layout pass.
                val newInsets: WindowInsetsCompat? =
                    if (ViewCompat.getFitsSystemWindows(layout)) rootInsets else null
                if (!Validate.equals(layout.lastInsets, newInsets)) {
                    layout.lastInsets = newInsets
                    // Drawing is needed only when there is a status bar foreground and a top inset
                    // to paint it into.
                    layout.setWillNotDraw(!(layout.statusBarForeground != null && layout.topInset > 0))
                    layout.requestLayout()
                }
                return rootInsets
            }
            4 -> {
                val layout = target as CollapsingToolbarLayout
                val newInsets: WindowInsetsCompat? =
                    if (ViewCompat.getFitsSystemWindows(layout)) rootInsets else null
                if (!Validate.equals(layout.lastInsets, newInsets)) {
                    layout.lastInsets = newInsets
                    layout.requestLayout()
                }
                // System window insets are consumed here, so children do not apply them a second
                // time.
                return rootInsets.mImpl.consumeSystemWindowInsets()
            }
            else -> {
                val layout = target as ScrimInsetsFrameLayout

                if (layout.insets == null) {
                    layout.insets = Rect()
                }
                layout.insets.set(
                    rootInsets.systemWindowInsetLeft,
                    rootInsets.systemWindowInsetTop,
                    rootInsets.systemWindowInsetRight,
                    rootInsets.systemWindowInsetBottom
                )

                val presenter = (layout as NavigationView).presenter
                val systemWindowInsetTop = rootInsets.systemWindowInsetTop
                // Menu top padding is recomputed only when the top inset changes. It is 0 when the
                // header has children or the menu is not behind the status bar, because then the
                // header or the bar already accounts for that space.
                if (presenter.paddingTopDefault != systemWindowInsetTop) {
                    presenter.paddingTopDefault = systemWindowInsetTop
                    val topPadding =
                        if (presenter.headerLayout.childCount > 0 || !presenter.isBehindStatusBar) 0
                        else presenter.paddingTopDefault
                    presenter.menuView.setPadding(0, topPadding, 0, presenter.menuView.paddingBottom)
                }
                // Bottom padding follows the bottom inset on every pass, even when the top inset
                // is unchanged.
                presenter.menuView.setPadding(
                    0,
                    presenter.menuView.paddingTop,
                    0,
                    rootInsets.systemWindowInsetBottom
                )
                // The header gets the full insets so it can pad itself below the status bar.
                ViewCompat.dispatchApplyWindowInsets(
                    presenter.headerLayout,
                    rootInsets
                )

                val insetsCompat = rootInsets.mImpl

                // Draw over the status bar
                layout.setWillNotDraw(
                    insetsCompat.systemWindowInsets == Insets.NONE || layout.insetForeground == null
                )
                ViewCompat.postInvalidateOnAnimation(layout)

                return insetsCompat.consumeSystemWindowInsets()
            }
        }
    }
}
