package dev.renronex.redm.manager

import android.view.View
import com.google.android.material.textfield.ClearTextEndIconDelegate
import com.google.android.material.textfield.DropdownMenuEndIconDelegate

class ImprovedFolderManagerFocusListener(
    private val classId: Int,
    private val target: Any
) : View.OnFocusChangeListener {

    /**
     * classId selects what target is and must match its actual type, or the cast throws.
     */
    override fun onFocusChange(field: View?, hasFocus: Boolean) {
        when (classId) {
            0 -> {
                // Refreshes the icon preview only when the field loses focus, once editing is
                // finished.
                if (!hasFocus) {
                    (target as ImprovedFolderManagerIconRefresher).run()
                }
            }
            // Clear-text end icon: animate to its current visibility
            1 -> {
                (target as ClearTextEndIconDelegate).also {
                    it.animateIcon(it.shouldBeVisible())
                }
            }
            // Dropdown menu end icon: track focus and reset on focus loss
            else -> {
                (target as DropdownMenuEndIconDelegate).also {
                    it.editTextHasFocus = hasFocus
                    it.refreshIconState()
                    if (!hasFocus) {
                        // On focus loss the dropdown icon is unchecked and the popup is no longer
                        // marked dirty.
                        it.setEndIconChecked(false)
                        it.dropdownPopupDirty = false
                    }
                }
            }
        }
    }
}
