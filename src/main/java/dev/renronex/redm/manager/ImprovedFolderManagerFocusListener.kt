/*
 * Runs the given ImprovedFolderManagerIconRefresher when a field loses focus, but only for classId
 * 0; other classIds ignore focus changes.
 */
package dev.renronex.redm.manager

import android.view.View

class ImprovedFolderManagerFocusListener(
    private val classId: Int,
    private val target: Any
) : View.OnFocusChangeListener {

    override fun onFocusChange(field: View?, hasFocus: Boolean) {
        when (classId) {
            0 -> {
                if (!hasFocus) {
                    (target as ImprovedFolderManagerIconRefresher).run()
                }
            }
        }
    }
}
