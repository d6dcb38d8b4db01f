/*
 * Shares the manager's title icon view and dialog with the refresher, and reads the title at index
 * from ImprovedFolderManager.titles to decide whether the dialog's positive button can be used.
 */
package dev.renronex.redm.manager

import android.content.DialogInterface
import android.view.View
import android.widget.CompoundButton
import dev.renronex.redm.R
import java.io.File

// Switches the icon controls between custom icon and chapter page, then refreshes the preview
class ImprovedFolderManagerIconCheckListener(
    private val manager: ImprovedFolderManager,
    private val index: Int,
    private val refresher: ImprovedFolderManagerIconRefresher
) : CompoundButton.OnCheckedChangeListener {

    override fun onCheckedChanged(compoundButton: CompoundButton?, isChecked: Boolean) {
        val titleIconEditView = manager.titleIconEditView
        if (isChecked) {
            titleIconEditView.findViewById<View>(R.id.change_title_icon_button).visibility =
                View.VISIBLE
            titleIconEditView.findViewById<View>(R.id.title_icon_select_tv).visibility = View.GONE
            titleIconEditView.findViewById<View>(R.id.chapter_index_layout).visibility = View.GONE
            titleIconEditView.findViewById<View>(R.id.chapter_page_index_layout).visibility =
                View.GONE
        } else {
            titleIconEditView.findViewById<View>(R.id.change_title_icon_button).visibility =
                View.GONE
            titleIconEditView.findViewById<View>(R.id.title_icon_select_tv).visibility = View.VISIBLE
            titleIconEditView.findViewById<View>(R.id.chapter_index_layout).visibility =
                View.VISIBLE
            titleIconEditView.findViewById<View>(R.id.chapter_page_index_layout).visibility =
                View.VISIBLE
        }
        // Confirming needs a usable icon: chapter mode always allows it, while custom mode needs
        // either a preview.jpg in cache folder 4 or a title icon that is already custom. For
        // example, turning custom on for a title with a page icon and no preview file disables the
        // button.
        manager.titleIconEditDialog.getButton(DialogInterface.BUTTON_POSITIVE).isEnabled =
            !isChecked
                || File(
                    ImprovedFolderManager.getApplicationCacheFolder(4),
                    "preview.jpg"
                ).exists()
                || ImprovedFolderManager.titles[index].iconIsCustom
        // Runs last so the preview reflects the visibility and mode just set.
        refresher.run()
    }
}
