/*
 * Runs the login step of the account dialog in the network settings screen: it hides the keyboard,
 * swaps the form for a progress indicator, disables the dialog's buttons and sends a login-test
 * request with the entered token as a bearer header. The response goes to
 * ChaptersDownloader.LoginResponseCallback, along with an InternetTaskHolder built from the same
 * fragment, view and dialog, and a bundle holding the trimmed token.
 */
package dev.renronex.redm.adapters

import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.view.View
import android.view.inputmethod.InputMethodManager
import androidx.appcompat.app.AlertDialog
import com.google.android.material.textfield.TextInputEditText
import dev.renronex.redm.R
import dev.renronex.redm.activities.settings.fragments.SettingsNetworkFragment
import dev.renronex.redm.internet.ChaptersDownloader
import dev.renronex.redm.internet.GeneralInternetHelper
import dev.renronex.redm.internet.GeneralInternetHelper.buildLink
import dev.renronex.redm.internet.InternetTaskHolder
import dev.renronex.redm.internet.requests.HTTPRequestManager

class AccountLoginClickListener(
    private val fragment: SettingsNetworkFragment,
    private val view: View,
    private val dialog: AlertDialog
) : View.OnClickListener {

    override fun onClick(v: View) {
        val context = fragment.requireContext()
        val token = view.findViewById<View>(R.id.account_token)
        val inputMethodManager = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // The keyboard is hidden using the token field's window token, before focus is cleared.
        inputMethodManager.hideSoftInputFromWindow(token.windowToken, 0)
        token.clearFocus()
        view.findViewById<View>(R.id.account_login_layout).visibility = View.GONE
        view.findViewById<View>(R.id.login_progress).visibility = View.VISIBLE
        // The clicked button and the negative button are both disabled, and nothing in this method
        // enables them again.
        v.isEnabled = false
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).isEnabled = false
        val bundle = Bundle()
        // The `!!` throws if the field's text is null, and trimming turns " abc " into "abc".
        bundle.putString("session_token", view.findViewById<TextInputEditText>(R.id.account_token).text!!.toString().trim())
        fragment.requireContext()
        val callback = InternetTaskHolder(
            fragment,
            view,
            dialog
        )
        val request = HTTPRequestManager.Request.Builder(
            buildLink("mangalib.me", "mangalib.me", GeneralInternetHelper.LinkType.LOGIN_TEST, null)
        )
        // The header value is "Bearer " followed by the trimmed token, read back from the bundle.
        request.headers.add(arrayOf("Authorization", "Bearer ${bundle.getString("session_token")}"))
        request.callback = ChaptersDownloader.LoginResponseCallback(callback, bundle)
        HTTPRequestManager.request(request.build())
    }
}
