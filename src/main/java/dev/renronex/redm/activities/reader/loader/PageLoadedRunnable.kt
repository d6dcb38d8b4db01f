/*
 * Hands a finished page back to the loader's listener as a PageContent wrapping the bitmap,
 * together with its request and task number; if no listener is set, nothing is delivered.
 */
package dev.renronex.redm.activities.reader.loader

import android.graphics.Bitmap

import dev.renronex.redm.models.PageContent

class PageLoadedRunnable(
    private val loader: PagesLoader,
    bitmap: Bitmap,
    request: PagesLoader.Request,
    taskNum: Int,
    private val kind: Int
) : Runnable {
    private val bitmap: Bitmap = bitmap
    private val request: PagesLoader.Request = request
    private val taskNum: Int = taskNum

    override fun run() {
        // Every value of kind makes the same call with the same arguments.
        when (kind) {
            0 -> loader.listener?.onRequestCompleted(
                PageContent(bitmap),
                request,
                taskNum
            )

            else -> loader.listener?.onRequestCompleted(
                PageContent(bitmap),
                request,
                taskNum
            )
        }
    }
}
