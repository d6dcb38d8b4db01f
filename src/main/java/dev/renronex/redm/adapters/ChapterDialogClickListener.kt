/*
 * Dismisses the chapter dialog on click, then asks ChaptersAdapter.simulateDialogButtonClick to
 * act on the holder's current position, sending button value 1 when type is 0 and 2 for every
 * other type.
 */
package dev.renronex.redm.adapters

import android.view.View

import androidx.appcompat.app.AlertDialog

class ChapterDialogClickListener(
    private val adapter: ChaptersAdapter,
    private val dialog: AlertDialog,
    private val holder: ChaptersAdapter.ViewHolder,
    private val type: Int
) : View.OnClickListener {

    // Button values: 1 edit, 2 delete
    override fun onClick(v: View) {
        when (type) {
            0 -> {
                dialog.dismiss()
                (adapter).simulateDialogButtonClick(holder.adapterPosition, 1)
            }

            else -> {
                dialog.dismiss()
                (adapter).simulateDialogButtonClick(holder.adapterPosition, 2)
            }
        }
    }
}
