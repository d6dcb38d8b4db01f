/*
 * Returns a TextWatcher that enables the dialog's positive button only while the text is
 * non-empty. getButton may return null before the dialog is shown, so the safe call simply skips
 * that case.
 */
package dev.renronex.redm.helpers

import android.content.DialogInterface
import android.text.Editable
import android.text.TextWatcher
import androidx.appcompat.app.AlertDialog

object InterfaceHelper {
    @JvmStatic
    fun createButtonStateWatcher(dialog: AlertDialog): TextWatcher = object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        override fun afterTextChanged(s: Editable?) {
            dialog.getButton(DialogInterface.BUTTON_POSITIVE)?.isEnabled = !s.isNullOrEmpty()
        }
    }
}
