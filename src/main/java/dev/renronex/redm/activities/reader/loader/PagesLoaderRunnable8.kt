package dev.renronex.redm.activities.reader.loader

import android.graphics.Bitmap

import dev.renronex.redm.models.PageContent

class PagesLoaderRunnable8(
    private val loader: PagesLoader,
    bitmap: Bitmap,
    request: PagesLoader.Request,
    pageNumber: Int,
    private val _fallbackIdentifier: Int
) : Runnable {
    private val bitmap: Bitmap = bitmap
    private val request: PagesLoader.Request = request
    private val pageNumber: Int = pageNumber

    /**
     * This passes the decoded page to the listener. Every identifier leads to the same call, and
     * nothing happens if no listener is set.
     */
    override fun run() {
        when (_fallbackIdentifier) {
            0 -> loader.listener?.onRequestCompleted(
                PageContent(bitmap),
                request,
                pageNumber
            )

            else -> loader.listener?.onRequestCompleted(
                PageContent(bitmap),
                request,
                pageNumber
            )
        }
    }
}
