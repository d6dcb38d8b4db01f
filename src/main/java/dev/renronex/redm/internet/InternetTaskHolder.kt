package dev.renronex.redm.internet

import android.content.DialogInterface
import android.view.View
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import dev.renronex.redm.R
import dev.renronex.redm.adapters.InternetTitlesAdapter
import dev.renronex.redm.internet.models.InternetTitleInfo
import dev.renronex.redm.manager.models.ImprovedTitleInfo

/**
 * Holds the views of a running request: login (fragment, login view, dialog) or title download
 * (adapter, found title, library title).
 */
class InternetTaskHolder(
	@JvmField val fragmentOrAdapter: Any,
	@JvmField val loginViewOrFoundTitle: Any,
	@JvmField val dialogOrLibraryTitle: Any
) {
	/** Login refused: the form comes back with the buttons enabled. */
	fun onFailed(e: Exception) {
		// This overload fits only a login holder. For a title download holder the casts throw
		// ClassCastException.
		val loginView = loginViewOrFoundTitle as View
		loginView.findViewById<View>(R.id.account_login_layout).visibility = View.VISIBLE
		loginView.findViewById<View>(R.id.login_progress).visibility = View.GONE
		val dialog = dialogOrLibraryTitle as AlertDialog
		// The dialog must be showing, because getButton returns null before that.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).isEnabled = true
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).isEnabled = true
		Toast.makeText(loginView.context, R.string.msg_login_failed, Toast.LENGTH_LONG).show()
	}

	/** Cover download failed: the title rows show the download button again. */
	fun onFailed(code: Int) {
		// This overload fits only a title download holder. For a login holder the casts throw.
		val info = loginViewOrFoundTitle as InternetTitleInfo
		InternetTitlesAdapter.internetTitlesInDownload.remove(info)
		(dialogOrLibraryTitle as ImprovedTitleInfo).isInDownload = false
		(dialogOrLibraryTitle as ImprovedTitleInfo).isPostCreated = true
		(dialogOrLibraryTitle as ImprovedTitleInfo).update()
		(fragmentOrAdapter as InternetTitlesAdapter).notifyItemChanged((fragmentOrAdapter as InternetTitlesAdapter).fetcher.foundTitles.indexOf(info))
		Toast.makeText((fragmentOrAdapter as InternetTitlesAdapter).context, R.string.msg_title_download_failed, Toast.LENGTH_LONG).show()
	}
}
