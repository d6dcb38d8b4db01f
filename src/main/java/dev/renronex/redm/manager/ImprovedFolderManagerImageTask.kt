/*
 * Runnable that shows a bitmap in a ShapeableImageView when run; both classId branches make the
 * same setImageBitmap call, so classId does not change the result.
 */
package dev.renronex.redm.manager

import android.graphics.Bitmap

import com.google.android.material.imageview.ShapeableImageView

class ImprovedFolderManagerImageTask(private val view: ShapeableImageView, private val bitmap: Bitmap, private val classId: Int): Runnable {
    override fun run() {
        when (classId) {
            0 -> {
                view.setImageBitmap(bitmap)
            }

            else -> {
                view.setImageBitmap(bitmap)
            }
        }
    }
}
