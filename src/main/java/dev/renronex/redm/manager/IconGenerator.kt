/*
 * Decodes image files and renders PDF pages as previews about 512 pixels wide for titles and 256
 * for chapters.
 */
package dev.renronex.redm.manager

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.pdf.PdfRenderer
import java.io.File

/** Downscaled previews: type 1 for title icons, 2 for chapter icons. */
object IconGenerator {
    private fun size(type: Int) = if (type == 1) 512 else 256

    @JvmStatic
    fun generateIcon(type: Int, file: File): Bitmap? {
        val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        BitmapFactory.decodeFile(file.absolutePath, bounds)
        var sample = 1
        // The sample size doubles while both sides would still reach the target after the next
        // halving. For a 2000×3000 image with type 2 (256), the sample stops at 4 because 2000/8
        // is below 256, giving about 500×750. An undecodable file leaves sample at 1.
        while (bounds.outWidth / (sample * 2) >= size(type) && bounds.outHeight / (sample * 2) >= size(type)) sample *= 2
        return BitmapFactory.decodeFile(file.absolutePath, BitmapFactory.Options().apply { inSampleSize = sample })
    }

    @JvmStatic
    fun generateIcon(type: Int, renderer: PdfRenderer, page: Int): Bitmap? {
        val pdfPage = renderer.openPage(page)
        val width = size(type)
        // The width is fixed and the height follows the page's aspect ratio. The multiplication is
        // done in Long, and the result is kept at least 1. A 612×792 page with type 1 gives
        // 512×662.
        val height = (width.toLong() * pdfPage.height / pdfPage.width.coerceAtLeast(1)).toInt().coerceAtLeast(1)
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        // The bitmap is filled white first, so areas the page does not paint come out white.
        bitmap.eraseColor(Color.WHITE)
        pdfPage.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY)
        pdfPage.close()
        return bitmap
    }
}
