/*
 * Drains the loader's request queue on a background thread, one request at a time, until the queue
 * is empty or the thread is interrupted. A PDF chapter is rendered page by page through the
 * loader's renderer. Otherwise the page number indexes the chapter's file list: text files are
 * read whole and other files are decoded as images. Each result or caught failure is posted to the
 * main thread tagged with the chapter's index, and the request leaves the queue only after that
 * post.
 */
package dev.renronex.redm.activities.reader.loader

import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.pdf.PdfRenderer
import dev.renronex.redm.helpers.AsyncExecutor
import dev.renronex.redm.helpers.getMimeType
import dev.renronex.redm.manager.ImprovedFolderManager
import dev.renronex.redm.manager.ImprovedFolderManagerReportTask
import java.io.File
import java.io.IOException

/**
 * The reader's page worker: takes the queued requests, renders PDF pages or decodes image and text
 * files, applies the filters and posts each result (tagged with the chapter index) to the main thread.
 */
class PageLoadWorker(@JvmField val loader: PagesLoader) : Runnable {
    override fun run() {
        while (!Thread.currentThread().isInterrupted) {
            // peek, not poll: the request stays queued while it is handled, so PageLoadTask's
            // emptiness check still sees pending work.
            val request = loader.requests.peek() ?: return
            val taskNum = ImprovedFolderManager.chapters.indexOf(loader.openedChapter)
            try {
                val renderer = loader.loaderRenderer
                if (renderer != null) {
                    // The lock on loaderPages keeps the page registered there for exactly as long
                    // as it is open; PdfRenderer allows only one open page at a time.
                    val bitmap = synchronized(loader.loaderPages) {
                        val page = renderer.openPage(request.pageNumber)
                        loader.loaderPages.add(page)
                        try {
                            val width = Resources.getSystem().displayMetrics.widthPixels * (if (loader.renderPdfPagesInHq) 2 else 1)
                            // Height keeps the page's aspect ratio, and multiplying before
                            // dividing limits integer truncation. E.g. a 1080 px screen in HQ
                            // gives a width of 2160, and a 612x792 page then gives 2160*792/612 =
                            // 2795.
                            val bmp = Bitmap.createBitmap(width, width * page.height / page.width, Bitmap.Config.ARGB_8888)
                            // Prefilled white so areas the page leaves unpainted do not stay
                            // transparent.
                            bmp.eraseColor(Color.WHITE)
                            page.render(bmp, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY)
                            bmp
                        } finally {
                            page.close()
                            loader.loaderPages.remove(page)
                        }
                    }
                    // Filters run here on the worker thread; only delivery happens on the main
                    // thread.
                    AsyncExecutor.executeOnMainThread(PageLoadedRunnable(loader, loader.applyFilters(bitmap), request, taskNum, 0))
                } else {
                    // Without a renderer, the page number indexes the chapter's list of file
                    // names.
                    val file = File(loader.openedChapter!!.path, loader.chapterPaths!![request.pageNumber])
                    if (getMimeType(file.name).startsWith("text/")) {
                        AsyncExecutor.executeOnMainThread(ImprovedFolderManagerReportTask(loader, file.readText(), request, taskNum))
                    } else {
                        // A null decode becomes an IOException so it takes the same failure path
                        // as other errors.
                        val bitmap = BitmapFactory.decodeFile(file.path) ?: throw IOException("Cannot decode ${file.path}")
                        AsyncExecutor.executeOnMainThread(PageLoadedRunnable(loader, loader.applyFilters(bitmap), request, taskNum, 0))
                    }
                }
            } catch (e: Exception) {
                AsyncExecutor.executeOnMainThread(PageFailedRunnable(loader, e, request, taskNum, 0))
            }
            // Reached on success and on a caught failure alike, so this loop does not retry a
            // failing page.
            loader.requests.remove(request)
        }
    }
}
