/*
 * Picks what the title icon preview shows from the switch and the chapter and page fields: a
 * bitmap in custom mode, or a chapter page loaded on AsyncExecutor by
 * ImprovedFolderManager.loadChapterIcon. Whenever neither is available, it shows the manager's
 * activity tinting the book placeholder. Each run reads the inputs afresh, so the check and focus
 * listeners can call it after any change.
 */
package dev.renronex.redm.manager

import dev.renronex.redm.helpers.colorizeDrawable
import com.google.android.material.imageview.ShapeableImageView
import com.google.android.material.materialswitch.MaterialSwitch
import com.google.android.material.textfield.TextInputEditText
import dev.renronex.redm.R
import dev.renronex.redm.preferences.ApplicationSettingsManager
import dev.renronex.redm.helpers.AsyncExecutor

// Refreshes the title icon preview
class ImprovedFolderManagerIconRefresher(
    private val manager: ImprovedFolderManager,
    private val chapterInput: TextInputEditText,
    private val pageInput: TextInputEditText,
    private val iconSwitch: MaterialSwitch,
    private val index: Int,
    private val iconView: ShapeableImageView
) : Runnable {
    override fun run() {
        // Non-numeric or empty input counts as 0, so a missing chapter shows the placeholder
        // rather than a preview.
        val chapter = chapterInput.text.toString().toIntOrNull() ?: 0
        val page = pageInput.text.toString().toIntOrNull() ?: 0
        val customIcon = iconSwitch.isChecked

        with(manager) {
            if (customIcon) {
                // A freshly loaded bitmap wins, but only when it is a different object from the
                // title's stored icon, compared by reference.
                if (ImprovedFolderManager.loadedBitmap != null
                        && ImprovedFolderManager.titles[index].icon !== ImprovedFolderManager.loadedBitmap
                ) {
                    iconView.setImageBitmap(ImprovedFolderManager.loadedBitmap)
                    return
                }
                // Otherwise a custom icon already saved on the title is shown.
                if (ImprovedFolderManager.titles[index].iconIsCustom
                        && ImprovedFolderManager.titles[index].icon != null
                ) {
                    iconView.setImageBitmap(ImprovedFolderManager.titles[index].icon)
                    return
                }
                iconView.setImageDrawable(
                    activity.colorizeDrawable(
                        R.drawable.book_small_icon,
                        R.color.divider_color
                    )
                )
                return
            }
            // Chapter numbers are 1-based and capped by the title's chapter count, so 0 from an
            // empty field, or 12 for a 10-chapter title, falls through to the placeholder.
            if (chapter in 1..ImprovedFolderManager.titles[index].chapters) {
                AsyncExecutor.execute {
                    // The page index adds skip_pages_begin and becomes zero-based: page 3 with a
                    // skip of 2 asks for index 4.
                    ImprovedFolderManager.loadChapterIcon(manager, index, chapter, page + ApplicationSettingsManager.settings.getInt("skip_pages_begin", 0) - 1, iconView)
                }
            } else {
                iconView.setImageDrawable(
                    activity.colorizeDrawable(
                        R.drawable.book_small_icon,
                        R.color.divider_color
                    )
                )
            }
        }
    }
}
