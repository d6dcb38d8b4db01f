/*
 * Holds one title's state, loaded from info.json in the first of its folders, and computes its
 * chapter counters and icon on demand. The constructor reads the saved settings. postCreate then
 * walks the trimmed chapter list once to count chapters, completed chapters and chapters in
 * download, and to build the icon. It also calls prepareInternetPart, which loads saved sites from
 * internet.json and picks the one matching link. update starts the shared updateTask on the
 * executor and posts TitleUpdateRunnable notices to every registered listener on the main thread;
 * titles order by sort.
 */
package dev.renronex.redm.manager.models

import dev.renronex.redm.helpers.generatePathsArray
import android.graphics.Bitmap
import android.graphics.pdf.PdfRenderer
import android.os.Build
import android.os.ParcelFileDescriptor
import android.util.Log


import dev.renronex.redm.adapters.ViewHolderListener
import dev.renronex.redm.helpers.AsyncExecutor
import dev.renronex.redm.manager.IconGenerator
import dev.renronex.redm.manager.ImprovedFolderManager
import dev.renronex.redm.manager.UpdateTask
import dev.renronex.redm.preferences.ApplicationSettingsManager
import dev.renronex.redm.storages.TitleIconStorage

import java.io.File
import java.io.FileInputStream
import java.io.IOException
import java.nio.MappedByteBuffer
import java.nio.channels.FileChannel
import java.nio.charset.Charset

import kotlin.math.min


import org.json.JSONException
import org.json.JSONObject

class ImprovedTitleInfo() : Comparable<ImprovedTitleInfo?> {
    /**
     * Listeners that update notifies; each listener gets its own runnable on every call.
     */
    @JvmField val updateListeners: MutableList<ViewHolderListener> = ArrayList()
    /**
     * Folders of the title in the order given; the first one holds info.json, internet.json and
     * preview.jpg, so every file read here goes through index 0.
     */
    @JvmField val paths: MutableList<Path?> = ArrayList()
    @JvmField var name = "Mystery Title (?)"
    @JvmField var sort = 0
    @JvmField var link = ""
    @JvmField var originalName = ""
    @JvmField var iconIsCustom = false
    /**
     * Index into the trimmed chapter list of the chapter whose page supplies the icon when
     * iconIsCustom is false; iconChapterPage is the page inside that chapter, capped at its last
     * page.
     */
    @JvmField var iconChapter = 0
    @JvmField var iconChapterPage = 0
    @JvmField var chapterIconPage = 0
    @JvmField var status = 0
    @JvmField var chapters = 0
    @JvmField var chaptersCompleted = 0
    @JvmField var chaptersInDownload = 0
    @JvmField var icon: Bitmap? = null
    @JvmField val savedSites: MutableList<SavedSite?> = ArrayList()
    /**
     * Index into savedSites of the entry whose url equals link; it stays -1 until
     * prepareInternetPart runs.
     */
    @JvmField var selectedSavedSites = -1
    @JvmField var downloadProgress = 0
    /**
     * Set only after a postCreate pass finishes without an exception, so later calls return 2 at
     * once.
     */
    @JvmField var isPostCreated = false
    @JvmField val updateTask = UpdateTask(TitleIconStorage.CallbackTask(2, this))
    @JvmField var isInError = false
    @JvmField var isInternetPartPrepared = false
    @JvmField var isInDownload = false

    /**
     * Every file becomes a Path in order. If the list is empty, or info.json cannot be read or
     * parsed, the error is logged and the fields keep their defaults; fields assigned before a bad
     * value keep what was read.
     */
    constructor(list: ArrayList<File>) : this() {
        for (file in list) {
            if (ImprovedFolderManager.anyExternalAvailable) {
                // The result of this check is not used
                file.absolutePath.startsWith(ImprovedFolderManager.getApplicationDataFolder(2)!!.absolutePath)
            }
            paths.add(Path(file))
        }
        try {
            FileInputStream(File(paths[0]!!.path, "info.json")).use { stream ->
                val channel = stream.channel
                // Maps the whole file read-only and decodes it with the platform default charset.
                val buffer = channel.map(FileChannel.MapMode.READ_ONLY, 0, channel.size())
                val obj = JSONObject(Charset.defaultCharset().decode(buffer).toString())
                name = if (obj.has("titleName")) obj.getString("titleName") else "Mystery Title (?)"
                sort = if (obj.has("sortNum")) obj.getInt("sortNum") else 0
                link = if (obj.has("titleLink")) obj.getString("titleLink") else ""
                originalName = if (obj.has("titleOriginalName")) obj.getString("titleOriginalName") else ""
                iconIsCustom = obj.has("previewCustom") && obj.getBoolean("previewCustom")
                iconChapter = if (obj.has("previewChapterNum")) obj.getInt("previewChapterNum") else 0
                iconChapterPage = if (obj.has("previewChapterPageNum")) obj.getInt("previewChapterPageNum") else 0
                chapterIconPage = if (obj.has("previewChaptersPageNum")) obj.getInt("previewChaptersPageNum") else 0
            }
        } catch (ex: Exception) {
            Log.e("Title info", "Error when creating title's object", ex)
        }
    }

    /**
     * Orders by sort ascending, and a null other ranks after this, so nulls go last; sort 3
     * against 7 gives -1.
     */
    override fun compareTo(other: ImprovedTitleInfo?): Int {
        return if (other == null) -1 else if (this.sort == other.sort) 0 else if (this.sort < other.sort) -1 else 1
    }

    /**
     * Returns 1 after a full pass and 2 when it was already done or failed. Counters are only
     * reset at the start of each pass, so a failed pass that is later retried counts each chapter once.
     */
    fun postCreate(): Int {
        if (isPostCreated) return 2
        try {
            chapters = 0
            chaptersCompleted = 0
            chaptersInDownload = 0
            val infos = ImprovedChapterInfo.generateTrimmed(this)
            for (k in infos.indices) {
                if (infos[k] != null) {
                    // Chapters in download only raise chaptersInDownload and are never checked for
                    // completion or used for the icon.
                    if (!infos[k]!!.isInDownload) {
                        chapters++
                        //Check if chapter was completed
                        if (infos[k] != null) {
                            // A single-page chapter counts as completed once lastPageScrolledUntil
                            // reaches lastPageLength.
                            if (infos[k]!!.pages == 1) {
                                if (infos[k]!!.lastPageScrolledUntil >= infos[k]!!.lastPageLength) chaptersCompleted++
                            } else if (infos[k]!!.pages > 1) {
                                // For multi-page chapters the last skip_pages_end pages are
                                // ignored if at least one page remains. With 20 pages and skip 2,
                                // the chapter is completed at lastPageOpened 17. With 3 pages and
                                // skip 5 the result is -3, so the plain last page 2 is used
                                // instead.
                                if (infos[k]!!.pages - ApplicationSettingsManager.settings.getInt("skip_pages_end", 0) - 1 >= 1) {
                                    if (infos[k]!!.lastPageOpened >= infos[k]!!.pages - ApplicationSettingsManager.settings.getInt("skip_pages_end", 0) - 1) chaptersCompleted++
                                } else {
                                    if (infos[k]!!.lastPageOpened >= infos[k]!!.pages - 1) chaptersCompleted++
                                }
                            }
                            // The icon comes from chapter iconChapter only when that chapter has
                            // pages and no custom icon is set; the page is min(iconChapterPage,
                            // pages - 1), so page 10 of a 4-page chapter becomes page 3.
                            if (infos[k]!!.pages > 0 && !iconIsCustom && iconChapter == k) {
                                val pagePaths = generatePathsArray(infos[k]!!.path)
                                // Type 5 chapters are drawn through PdfRenderer from their first
                                // file and are skipped below Lollipop, which leaves icon
                                // unchanged; other chapters read the chosen page file directly.
                                if (infos[k]!!.type == 5) {
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                        val renderer = PdfRenderer(
                                            ParcelFileDescriptor.open(
                                                File(infos[k]!!.path, pagePaths[0]),
                                                ParcelFileDescriptor.MODE_READ_ONLY
                                            )
                                        )
                                        icon = IconGenerator.generateIcon(
                                            1,
                                            renderer,
                                            min(iconChapterPage, infos[k]!!.pages - 1))
                                        renderer.close()
                                    }
                                } else icon = IconGenerator.generateIcon(
                                    1,
                                    File(
                                        infos[k]!!.path,
                                        pagePaths[min(iconChapterPage, infos[k]!!.pages - 1)]
                                    )
                                )
                            }
                        }
                    } else {
                        chaptersInDownload++
                    }
                }
            }
            // A custom icon is built from preview.jpg after the loop, replacing whatever the
            // chapters produced.
            if (iconIsCustom) icon =
                IconGenerator.generateIcon(1, File(paths[0]!!.path, "preview.jpg"))
            // Saved sites load only once; an exception thrown there also fails the whole pass.
            if (!isInternetPartPrepared) prepareInternetPart()
        } catch (ex: Exception) {
            Log.e("Title info", "Fatal error when post creating title's object", ex)
            return 2
        }
        isPostCreated = true
        return 1
    }

    @Throws(IOException::class, JSONException::class)
    fun prepareInternetPart() {
        // An existing internet.json replaces savedSites with its savedSites array. A missing file
        // is created empty, and savedSites then stays as it was.
        if (File(paths[0]!!.path, "internet.json").exists()) {
            val stream =
                FileInputStream(File(paths[0]!!.path, "internet.json"))
            var buffer: MappedByteBuffer?
            var channel: FileChannel?
            run {
                channel = stream.channel
                buffer = channel!!.map(FileChannel.MapMode.READ_ONLY, 0, channel!!.size())
            }
            val json = Charset.defaultCharset().decode(buffer).toString()
            // An empty file is not parsed, so savedSites keeps its current entries.
            if (!json.isEmpty()) {
                val obj = JSONObject(json)
                if (obj.has("savedSites")) {
                    val array = obj.getJSONArray("savedSites")
                    savedSites.clear()
                    for (i in 0 until array.length()) {
                        // Each entry needs url and latestId; an entry missing either one is logged
                        // and skipped while the rest still load.
                        try {
                            val site = SavedSite()
                            val siteJson = array.getJSONObject(i)
                            site.url = siteJson.getString("url")
                            site.latestId = siteJson.getString("latestId")
                            if (siteJson.has("downloadIds")) {
                                val idArray = siteJson.getJSONArray("downloadIds")
                                for (j in 0 until idArray.length()) site.downloadIds.add(
                                    idArray.getString(
                                        j
                                    )
                                )
                            }
                            savedSites.add(site)
                        } catch (ex: Exception) {
                            Log.e("SavedSite", "Parsing error, skipped: ", ex)
                        }
                    }
                }
            }
            channel!!.close()
            stream.close()
        } else {
            val s = File(paths[0]!!.path, "internet.json").createNewFile()
            if (!s) Log.e("Title info", "Cannot create internet.json file!")
        }
        // Picks the first saved site whose url equals link. If none matches, a placeholder for
        // link with latestId -1 is appended and the file is rewritten through
        // ImprovedFolderManager. A call that returns normally therefore leaves selectedSavedSites
        // pointing at an entry for link.
        selectedSavedSites = -1
        for (a in savedSites.indices) {
            val site = savedSites[a]
            if (site!!.url == link) {
                selectedSavedSites = savedSites.indexOf(site)
                break
            }
        }
        if (selectedSavedSites == -1) {
            selectedSavedSites = savedSites.size
            val s = SavedSite()
            s.latestId = "-1"
            s.url = link
            savedSites.add(s)
            ImprovedFolderManager.updateInternetJSON(paths[0]!!.path, this)
        }
        isInternetPartPrepared = true
    }

    /**
     * Does nothing while updateTask is running. Otherwise, a title in download only notifies
     * listeners with code 1. Any other title notifies them with code 0 and then queues updateTask
     * on the executor.
     */
    fun update() {
        if (!updateTask.isRunning && !isInDownload) {
            for (a in updateListeners) {
                AsyncExecutor.executeOnMainThread(TitleUpdateRunnable(this, a, 0))
            }
            AsyncExecutor.execute(updateTask)
        } else {
            if (!updateTask.isRunning && isInDownload) {
                for (a in updateListeners) {
                    AsyncExecutor.executeOnMainThread(TitleUpdateRunnable(this, a, 1))
                }
            }
        }
    }

    class Path(@JvmField val path: File)

    class SavedSite {
        @JvmField
        var url: String? = null

        @JvmField
        var latestId: String? = null
        @JvmField
        val downloadIds: MutableList<String?> = ArrayList()
    }
}
