/*
 * Holds one chapter folder's metadata and drives its refresh. The file constructor reads info.json
 * for the name, sort key and reading position. postCreate must then run to work out the type, page
 * counts and icon from the folder's files, and isPostCreated records that it succeeded. update
 * posts ChapterUpdateRunnable events for every registered listener to the main thread and hands
 * updateTask to the background executor. The companion scans each title path, builds chapters from
 * folders holding info.json or a .downloads marker, deletes the other folders from disk, and sorts
 * the result with ImprovedFolderManager.sortChapters.
 */
package dev.renronex.redm.manager.models

import dev.renronex.redm.helpers.generatePathsArray
import dev.renronex.redm.helpers.delete
import android.graphics.Bitmap
import android.graphics.pdf.PdfRenderer
import android.os.Build
import android.os.ParcelFileDescriptor
import android.util.Log
import dev.renronex.redm.helpers.getMimeType
import dev.renronex.redm.adapters.ChapterUpdateListener
import dev.renronex.redm.helpers.AsyncExecutor
import dev.renronex.redm.manager.IconGenerator
import dev.renronex.redm.manager.ImprovedFolderManager
import dev.renronex.redm.manager.UpdateTask
import java.io.File
import java.io.FileInputStream
import java.nio.channels.FileChannel
import java.nio.charset.Charset
import java.util.concurrent.CopyOnWriteArrayList
import org.json.JSONObject

class ImprovedChapterInfo : Comparable<ImprovedChapterInfo?> {
    /**
     * A plain ArrayList iterated by update; each entry gets its own runnable per event.
     */
    @JvmField
    val updateListeners = ArrayList<ChapterUpdateListener>()
    @JvmField
    var path = File("")
    /**
     * Set to 2 when external storage is available and the folder lies under application data
     * folder 2, else 1; the no-argument constructor leaves it at 1.
     */
    @JvmField
    var storage = 1
    @JvmField
    var name: String
    @JvmField
    var sort: Int
    @JvmField
    var lastPageOpened: Int
    /**
     * Starts at 1, but both JSON readers store 0 when scrollLength is missing.
     */
    @JvmField
    var lastPageLength: Int
    var lastPageScrolledUntil: Int
    /**
     * Stays 1 until postCreate or the trimmed scan decides otherwise: 2 text, 3 images, 4 both, 5
     * PDF.
     */
    @JvmField
    var type: Int
    /**
     * Bit flags, cleared through removeStatusFlag.
     */
    var status: Int
    @JvmField
    var pages: Int
    /**
     * Counted by postCreate for non-PDF folders only.
     */
    var imagePages: Int
    var textPages: Int
    var iconPage: Int
    @JvmField
    var icon: Bitmap?
    var downloadProgress: Int
    /**
     * Set only after postCreate finishes. It gates the icon drawing in ChapterUpdateRunnable and
     * makes later postCreate calls return 2 at once.
     */
    var isPostCreated = false
    /**
     * Set when the folder holds a .downloads marker; update then skips updateTask.
     */
    @JvmField
    var isInDownload = false
    /**
     * Set by the file constructor on any failure; generate leaves such chapters out of the list.
     */
    var isInError = false
    /**
     * Built with an action bound to this object, so each chapter owns one task, and update checks
     * its isRunning flag before starting it.
     */
    val updateTask: UpdateTask

    @Suppress("DEPRECATION")
    constructor(path: File) {
        name = "Mystery Chapter (?)"
        sort = 0
        lastPageOpened = 0
        lastPageLength = 1
        lastPageScrolledUntil = 0
        type = 1
        status = 0
        pages = 0
        imagePages = 0
        textPages = 0
        iconPage = 0
        icon = null
        downloadProgress = 0
        updateTask = UpdateTask(ChapterUpdateAction(this))
        try {
            val storage: Int
            storage = if (ImprovedFolderManager.anyExternalAvailable) {
                // A null folder 2 throws at !! and lands in the catch below as an error.
                if (path.absolutePath.startsWith(ImprovedFolderManager.getApplicationDataFolder(2)!!.absolutePath)) {
                    2
                } else {
                    1
                }
            } else {
                1
            }
            // The whole file is memory-mapped read-only and decoded with the platform default
            // charset.
            FileInputStream(File(path, "info.json")).use { stream ->
                val buffer = stream.channel.map(
                    FileChannel.MapMode.READ_ONLY,
                    0, stream.channel.size()
                )
                val jsonString = Charset.defaultCharset().decode(buffer).toString()
                val json = JSONObject(jsonString)
                this.path = path
                this.storage = storage
                name = if (json.has("chapterName")) json.getString("chapterName") else "Mystery Chapter (?)"
                this.sort = if (json.has("sortNum")) json.getInt("sortNum") else 0
                lastPageOpened = if (json.has("lastBitmapNum")) json.getInt("lastBitmapNum") else 0
                lastPageLength = if (json.has("scrollLength")) json.getInt("scrollLength") else 0
                lastPageScrolledUntil = if (json.has("scrollY")) json.getInt("scrollY") else 0
                if (File(this.path, ".downloads").exists()) {
                    isInDownload = true
                }
            }
        } catch (e: Exception) {
            Log.e("ChapterInfo", "Error when creating chapter's object", e)
            isInError = true
        }
    }

    // Created when trimming
    constructor() {
        // Used by generateTrimmed, which fills the fields itself; name keeps this default because
        // that scan never reads chapterName.
        name = "Mystery Chapter (?)"
        sort = 0
        lastPageOpened = 0
        lastPageLength = 1
        lastPageScrolledUntil = 0
        type = 1
        status = 0
        pages = 0
        imagePages = 0
        textPages = 0
        iconPage = 0
        icon = null
        downloadProgress = 0
        updateTask = UpdateTask(ChapterUpdateAction(this))
    }

    /**
     * Orders by sort only. Equal keys give 0, and a null other gives -1, so this chapter comes
     * first.
     */
    override fun compareTo(other: ImprovedChapterInfo?): Int {
        return if (other != null && sort == other.sort) {
            0
        } else if (other != null && sort >= other.sort) {
            1
        } else {
            -1
        }
    }

    /**
     * Returns 1 on success. It returns 2 when the chapter is already post-created, when PDFs
     * cannot be rendered, or on any exception, for instance an empty folder where paths[0] throws.
     */
    @Suppress("DEPRECATION")
    fun postCreate(): Int {
        return try {
            if (isPostCreated) return 2
            val paths = generatePathsArray(path)
            val selectedIconPage = ImprovedFolderManager.selectedTitleObject.chapterIconPage
            // Only the first file's MIME type decides between PDF mode and the other mode.
            if (getMimeType(paths[0]).startsWith("application/pdf")) {
                // PDF mode
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    type = 5
                    try {
                        val renderer =
                            PdfRenderer(ParcelFileDescriptor.open(File(path, paths[0]), ParcelFileDescriptor.MODE_READ_ONLY))
                        pages = renderer.pageCount
                        // The icon page is clamped to the last page: a chosen page 5 in a 3-page
                        // chapter gives 2.
                        iconPage = Math.min(selectedIconPage, pages - 1)
                        icon = IconGenerator.generateIcon(2, renderer, iconPage)
                        renderer.close()
                    } catch (e: Exception) {
                        // A failed render leaves no icon, yet the chapter is still marked
                        // post-created and 1 is returned.
                        icon = null
                        Log.e("ChapterInfo", "Error when creating chapter's icon from PDF", e)
                    }
                } else {
                    // Device doesn't support handling PDFs
                    return 2
                }
            } else {
                // Other mode
                // The counts start anew, as a failed pass may be run again.
                imagePages = 0
                textPages = 0
                for (p in paths) {
                    if (getMimeType(p).startsWith("image/")) {
                        imagePages++
                    }
                    if (getMimeType(p).startsWith("text/")) {
                        textPages++
                    }
                }
                // Later checks override earlier ones: images only give 3, text only gives 2, both
                // give 4, and neither keeps the previous type. Example: 3 images and 1 text file
                // give 4.
                if (imagePages > 0) {
                    type = 3
                }
                if (textPages > 0) {
                    type = 2
                }
                if ((imagePages > 0) && (textPages > 0)) {
                    type = 4
                }
                // pages counts every file returned by generatePathsArray, not only images and
                // text.
                pages = paths.size
                iconPage = Math.min(selectedIconPage, pages - 1)
                icon = IconGenerator.generateIcon(2, File(path, paths[iconPage]))
            }
            isPostCreated = true
            1
        } catch (e: Exception) {
            Log.e("ChapterInfo", "Fatal error when post creating chapter's object", e)
            2
        }
    }

    fun removeStatusFlag(flags: Int) {
        // Subtracting equals clearing the bits only when all of them are set, which this check
        // ensures. Example: status 5 with flags 4 gives 1, while flags 6 leaves 5 unchanged.
        if (status and flags == flags) {
            status -= flags
        }
    }

    fun update() {
        // Nothing happens while updateTask runs. A normal chapter announces code 0 to each
        // listener and starts the task. A downloading one skips the task and sends code 1, which
        // ChapterUpdateRunnable passes to onUpdated.
        if (!updateTask.isRunning && !isInDownload) {
            for (listener in updateListeners) {
                AsyncExecutor.executeOnMainThread(ChapterUpdateRunnable(this, listener, 0))
            }
            AsyncExecutor.execute(updateTask)
        } else if (!updateTask.isRunning && isInDownload) {
            for (listener in updateListeners) {
                AsyncExecutor.executeOnMainThread(ChapterUpdateRunnable(this, listener, 1))
            }
        }
    }

    companion object {
        /**
         * Rebuilds chapterList in place. Folders that have neither info.json nor a ".downloads"
         * marker, or that fail to load and have no marker, are deleted from disk.
         */
        fun generate(chapterList: CopyOnWriteArrayList<ImprovedChapterInfo>, title: ImprovedTitleInfo) {
            // The list is cleared first and then filled one add at a time, so readers iterating
            // this copy-on-write list during a rescan see a snapshot that may be partial or empty.
            chapterList.clear()
            for (titlePath in title.paths.filterNotNull()) {
                // A path whose list() returns null is skipped.
                for (folderName in titlePath.path.list(
                    FolderEntryFilter(
                        2
                    )
                ) ?: continue) {
                    // Folders with neither file are deleted from disk before any parsing.
                    if (!File(File(titlePath.path, folderName), "info.json").exists()
                        && !File(File(titlePath.path, folderName), ".downloads").exists()
                    ) {
                        delete(File(titlePath.path, folderName))
                        Log.w("ChapterInfo", "Deleting wrong chapter, when scan for commons and not found info.json: $folderName")
                        continue
                    }
                    val chapterInfo = ImprovedChapterInfo(File(titlePath.path, folderName))
                    if (!chapterInfo.isInError) {
                        chapterList.add(chapterInfo)
                    } else if (!File(File(titlePath.path, folderName), ".downloads").exists()) {
                        delete(File(titlePath.path, folderName))
                        Log.w("ChapterInfo", "Deleting wrong chapter, when scan for commons: $folderName")
                    }
                }
            }
            ImprovedFolderManager.sortChapters(chapterList)
        }

        /**
         * Lighter scan that fills fields without rendering icons. Unreadable folders are deleted,
         * and so are PDF chapters on devices that cannot render PDFs, unless they hold the marker.
         */
        fun generateTrimmed(title: ImprovedTitleInfo): CopyOnWriteArrayList<ImprovedChapterInfo> {
            // A new list is returned rather than an existing one being filled in place.
            val chapterList = CopyOnWriteArrayList<ImprovedChapterInfo>()
            for (titlePath in title.paths.filterNotNull()) {
                for (folderName in titlePath.path.list(
                    FolderEntryFilter(
                        3
                    )
                ) ?: continue) {
                    if (!File(File(titlePath.path, folderName), "info.json").exists()
                        && !File(File(titlePath.path, folderName), ".downloads").exists()
                    ) {
                        delete(File(titlePath.path, folderName))
                        Log.w("ChapterInfo", "Deleting wrong chapter, when scanning for trimmed and not found info.json: $folderName")
                        continue
                    }
                    val path = File(titlePath.path, folderName)
                    // The try yields null for any exception and for a PDF chapter the device
                    // cannot render; a null result leads to deletion below unless the folder is
                    // marked.
                    val chapterInfo: ImprovedChapterInfo? = try {
                        val chapter = ImprovedChapterInfo()
                        FileInputStream(File(path, "info.json")).use { stream ->
                            val buffer = stream.channel.map(
                                FileChannel.MapMode.READ_ONLY,
                                0, stream.channel.size()
                            )
                            val jsonString = Charset.defaultCharset().decode(buffer).toString()
                            val jsonObject = JSONObject(jsonString)
                            chapter.path = path
                            chapter.sort = if (jsonObject.has("sortNum")) jsonObject.getInt("sortNum") else 0
                            chapter.lastPageOpened =
                                if (jsonObject.has("lastBitmapNum")) jsonObject.getInt("lastBitmapNum") else 0
                            chapter.lastPageLength = if (jsonObject.has("scrollLength")) jsonObject.getInt("scrollLength") else 0
                            chapter.lastPageScrolledUntil = if (jsonObject.has("scrollY")) jsonObject.getInt("scrollY") else 0
                            // Downloading chapters return early, with pages and type left at their
                            // defaults.
                            if (File(path, ".downloads").exists()) {
                                chapter.isInDownload = true
                                chapter
                            } else {
                                val pages = generatePathsArray(path)
                                // pages first holds the file count, and a PDF replaces it with its
                                // page count below. Non-PDF chapters keep type 1 and get no image
                                // or text counts here.
                                chapter.pages = pages.size
                                // pages[0] throws on an empty folder, which sends the folder to
                                // the catch and then to deletion.
                                if (getMimeType(pages[0]).startsWith("application/pdf")) {
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                        val renderer = PdfRenderer(
                                            ParcelFileDescriptor.open(
                                                File(path, pages[0]),
                                                ParcelFileDescriptor.MODE_READ_ONLY
                                            ), )
                                        chapter.type = 5
                                        chapter.pages = renderer.pageCount
                                        renderer.close()
                                        chapter
                                    } else {
                                        // PDF chapters can't be rendered on this device
                                        null
                                    }
                                } else {
                                    chapter
                                }
                            }
                        }
                    } catch (e: Exception) {
                        Log.e("ChapterInfo", "Error when creating trimmed chapter's object", e)
                        null
                    }
                    if (chapterInfo != null) {
                        chapterList.add(chapterInfo)
                    } else if (!File(File(titlePath.path, folderName), ".downloads").exists()) {
                        delete(File(titlePath.path, folderName))
                        Log.w("ChapterInfo", "Deleting wrong chapter, when scanning for trimmed: $folderName")
                    }
                }
            }
            ImprovedFolderManager.sortChapters(chapterList)
            return chapterList
        }
    }
}
