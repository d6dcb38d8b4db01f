/*
 * Opens a chapter's pages, queues page requests, runs a shared background task to serve them, and
 * recolours rendered bitmaps according to the user's filter settings. openChapter must come first:
 * it stops and clears any previous work, records the chapter and its paths, and for a PDF opens a
 * PdfRenderer whose pages are tracked in loaderPages. addRequest then queues pages and starts the
 * task on the shared executor when none is live. clearQueueAndStopLoading cancels the task,
 * empties the queue and closes the PDF pages and renderer, all under the lock on loaderPages.
 */
package dev.renronex.redm.activities.reader.loader

import android.graphics.Bitmap
import android.graphics.pdf.PdfRenderer
import android.os.Build
import android.os.ParcelFileDescriptor
import android.util.Log

import dev.renronex.redm.activities.reader.ReaderActivity
import dev.renronex.redm.activities.reader.ReaderListener
import dev.renronex.redm.helpers.getMimeType
import dev.renronex.redm.manager.ImprovedFolderManager
import dev.renronex.redm.manager.models.ImprovedChapterInfo
import dev.renronex.redm.preferences.ApplicationSettingsManager

import java.io.File
import java.util.concurrent.ConcurrentLinkedQueue
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

import org.apache.commons.compress.archivers.ArchiveException
import dev.renronex.redm.helpers.getTotalCPUCoresCount

class PagesLoader(activity: ReaderActivity) {
    var listener: ReaderListener? = null
    /**
     * All filter settings are read once, when the loader is built; the var ones can be changed
     * afterwards.
     */
    val renderPdfPagesInHq: Boolean =
        ApplicationSettingsManager.getSettings().getBoolean("render_pdf_pages_in_hq", false)
    var applySmartInvertFilter: Boolean =
        ApplicationSettingsManager.getSettings().getBoolean("apply_filter_invert", false)
    var applyDarkFilter: Boolean =
        ApplicationSettingsManager.getSettings().getBoolean("apply_filter_dark", false)
    var applyGrayscaleFilter: Boolean =
        ApplicationSettingsManager.getSettings().getBoolean("apply_filter_grayscale", false)
    /**
     * The stored percentage becomes a fraction, so the default 60 gives 0.6.
     */
    var darkFilterIntensity: Double =
        ApplicationSettingsManager.getSettings().getInt("apply_filter_dark_intensity", 60) / 100.0

    val requests: ConcurrentLinkedQueue<Request> =
        ConcurrentLinkedQueue()

    val loader: PageLoadTask = PageLoadTask(
        PageLoadWorker(
            this
        )
    )

    var isReady: Boolean = false

    /**
     * A PDF chapter counts renderer pages; otherwise the count is the number of chapter paths,
     * which needs openChapter to have set chapterPaths.
     */
    val chapterLength: Int
        get() {
            val renderer = loaderRenderer
            if (renderer != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // bail out when the renderer is no longer usable
                try {
                    renderer.pageCount
                } catch (e: Exception) {
                    return 0
                }
                return loaderRenderer!!.pageCount
            }
            return chapterPaths!!.size
        }

    /**
     * Returns the input untouched when no filter is on; otherwise returns a new mutable ARGB_8888
     * copy. Filters apply in the order grayscale, smart invert, dark, so after grayscale r, g and
     * b are equal and smart invert always takes its plain inversion branch.
     */
    fun applyFilters(bitmap: Bitmap): Bitmap {
        if (applyDarkFilter || applySmartInvertFilter || applyGrayscaleFilter) {
            val pixels = IntArray(bitmap.width * bitmap.height)
            bitmap.getPixels(
                pixels,
                0,
                bitmap.width,
                0,
                0,
                bitmap.width,
                bitmap.height
            )

            for (i in pixels.indices) {
                val pix = pixels[i]
                // Keeps the alpha byte in its top position so that it can be added back unchanged.
                val alpha = (pix and -0x1000000)
                var r = (pix shr 16) and 0xff
                var g = (pix shr 8) and 0xff
                var b = pix and 0xff

                if (applyGrayscaleFilter) {
                    // For example r=100, g=150, b=200 gives 30+88.5+22=140.5, so each channel
                    // becomes 140.
                    val l = 0.3 * r + 0.59 * g + 0.11 * b
                    r = l.toInt()
                    g = l.toInt()
                    b = l.toInt()
                }
                if (applySmartInvertFilter) {
                    // Near-gray pixels (sum of differences up to 10) are inverted outright, so
                    // 240,240,240 becomes 15,15,15; coloured pixels are instead darkened in
                    // proportion to their luminance.
                    val sr = Math.abs(r - g) + Math.abs(r - b)
                    if (sr <= 10) {
                        r = 0xff - r
                        g = 0xff - g
                        b = 0xff - b
                    } else {
                        val l = 0.2126 * r + 0.7152 * g + 0.0722 * b
                        val k = 350.0
                        // For example 200,50,50 has luminance about 81.9, giving a factor of about
                        // 0.766 and a result of 153,38,38.
                        r = (r * (1.0 - (l / k))).toInt()
                        g = (g * (1.0 - (l / k))).toInt()
                        b = (b * (1.0 - (l / k))).toInt()
                    }
                }
                if (applyDarkFilter) {
                    // An intensity of 0.6 keeps 40 percent of each channel, so 200 becomes 80.
                    val m = 1.0 - darkFilterIntensity
                    r = (r * m).toInt()
                    g = (g * m).toInt()
                    b = (b * m).toInt()
                }

                // Each channel lies in 0..255 here as long as the intensity is between 0 and 1, so
                // adding the channels cannot carry into a neighbouring byte.
                pixels[i] = alpha + (r shl 16) + (g shl 8) + b
            }

            val outBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true)
            outBitmap.setPixels(
                pixels,
                0,
                bitmap.width,
                0,
                0,
                bitmap.width,
                bitmap.height
            )
            return outBitmap
        }
        return bitmap
    }

    var chapterPaths: Array<String>? = null
    var openedChapter: ImprovedChapterInfo? = null

    /**
     * Two requests are equal when both page number and silenceLoad match, which lets the queue's
     * contains check spot duplicates.
     */
    class Request(val pageNumber: Int, val silenceLoad: Boolean) {
        override fun hashCode(): Int {
            val prime = 31
            var result = 0
            result = prime * result + pageNumber
            // Uses the same constants as java.lang.Boolean.hashCode; for example Request(5, false)
            // hashes to 31*5+1237=1392.
            result = prime * result + if (silenceLoad) 1231 else 1237
            return result
        }

        override fun equals(obj: Any?): Boolean {
            if (this === obj) return true

            val that = obj as? Request ?: return false
            return this.pageNumber == that.pageNumber && this.silenceLoad == that.silenceLoad
        }

        override fun toString(): String {
            return "Request(pageNumber=$pageNumber, silenceLoad=$silenceLoad)"
        }
    }

    /**
     * Ignores a request equal to one already queued, and ignores every request until a chapter is
     * opened.
     */
    fun addRequest(request: Request) {
        if (!requests.contains(request) && openedChapter != null) {
            requests.offer(request)

            if (!loader.isRunning) {
                // A new submission happens only when the task is not running and has no live
                // future, so at most one task is started from here at a time.
                if (loader.getFuture() == null || loader.getFuture().isDone || loader.getFuture()
                        .isCancelled
                ) {
                    loader.setFuture(executor.submit(loader.getTask()))
                }
            }
        }
    }

    fun clearQueueAndStopLoading() {
        // Clearing isReady first makes a repeated call return at once.
        if (!isReady) return
        isReady = false

        if (loader.isRunning) loader.cancel()
        requests.clear()

        val renderer = loaderRenderer
        if (renderer != null) if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // bail out when the renderer is no longer usable
            try {
                renderer.pageCount
            } catch (e: Exception) {
                return
            }
            // Pages are closed before the renderer, under the same lock that guards loaderPages.
            synchronized(loaderPages) {
            for (page in loaderPages) {
                page.close()
            }
            loaderPages.clear()
            loaderRenderer?.close()
            }
        }
    }

    val loaderPages = ArrayList<PdfRenderer.Page>()
    var loaderRenderer: PdfRenderer? = null
    fun openChapter(chapterId: Int, chapterPaths: Array<String>): Boolean {
        // Any earlier chapter's work and PDF resources are released before the new chapter is
        // recorded.
        clearQueueAndStopLoading()

        openedChapter = ImprovedFolderManager.chapters.get(chapterId)
        this.chapterPaths = chapterPaths

        var renderer: PdfRenderer? = null
        // Kept out here so that a failure after the open can close it.
        var descriptor: ParcelFileDescriptor? = null
        // Only the first path decides whether the chapter is a PDF, and it is resolved against the
        // chapter's folder. For other types renderer stays null and the page count comes from
        // chapterPaths.
        if (getMimeType(chapterPaths[0]).startsWith("application/pdf")) try {
            descriptor = ParcelFileDescriptor.open(
                File(
                    openedChapter?.path,
                    chapterPaths[0]
                ), ParcelFileDescriptor.MODE_READ_ONLY
            )
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                // Thrown so that old devices take the same failure path as an unreadable file.
                throw ArchiveException("This feature requires SDK >= 21, but detected only ${Build.VERSION.SDK_INT}!")
            }
            renderer = PdfRenderer(descriptor)
        } catch (e: Exception) {
            descriptor?.close()
            Log.wtf("PagesLoader", "Nuh? Why this chapter is not available?", e)
            // The chapter and paths are already recorded, but isReady stays false after the clear
            // above.
            return false
        }

        loaderRenderer = renderer
        isReady = true

        return true
    }

    companion object {
        /**
         * One pool is shared by every loader, sized at a quarter of the CPU cores with a minimum
         * of one thread: 8 cores give 2 threads, and 3 cores give 1.
         */
        @JvmField
        val executor: ExecutorService = Executors.newFixedThreadPool(
            Math.max(
                getTotalCPUCoresCount() / 4, 1
            )
        )
    }
}
