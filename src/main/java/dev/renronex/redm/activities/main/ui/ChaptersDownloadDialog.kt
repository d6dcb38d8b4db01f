/*
 * Controller for a FullscreenDialog that fetches a title's chapters over the network and lists
 * them. A load starts with setLoadStatus(2). When fetchLanguages is used, it fills the language
 * spinner and then calls fetchChapters. fetchChapters parses the body into the downloader,
 * refreshes the adapter and sets status 3. Both requests go through load, which sends an HTTP
 * error, a missing body or a parse exception to ChaptersDownloadDialogFailure on the main thread.
 * chaptersDownloader must be set before any fetch.
 */
package dev.renronex.redm.activities.main.ui

import android.view.LayoutInflater
import android.view.View
import android.widget.AdapterView
import android.widget.Spinner
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import dev.renronex.fullscreendialog.FullscreenDialog
import dev.renronex.redm.R
import dev.renronex.redm.activities.main.MainActivity
import dev.renronex.redm.adapters.InternetChaptersAdapter
import dev.renronex.redm.helpers.AsyncExecutor
import dev.renronex.redm.internet.ChaptersDownloader
import dev.renronex.redm.internet.GeneralInternetHelper
import dev.renronex.redm.internet.requests.HTTPRequestManager
import dev.renronex.redm.internet.requests.RequestBodyCallback
import dev.renronex.redm.manager.FolderSelectAdapter
import dev.renronex.redm.manager.models.ImprovedTitleInfo
import okhttp3.Response
import dev.renronex.redm.activities.main.ChapterProgressListener
import dev.renronex.redm.activities.main.CollectorListener

/**
 * The chapters-download dialog: the activity, the ChaptersDownloader of the loaded title and its
 * adapter, the chapter callback, the content view and the FullscreenDialog; isLoading is true while
 * loading.
 */
class ChaptersDownloadDialog(activity: MainActivity) {
	@JvmField val hostActivity: MainActivity = activity
	@JvmField var chaptersDownloader: ChaptersDownloader? = null
	@JvmField var chaptersAdapter: InternetChaptersAdapter? = null
	@JvmField var chaptersTitle: ImprovedTitleInfo? = null
	@JvmField var chapterCallback: ChapterProgressListener? = null
	@JvmField val contentView: View = LayoutInflater.from(activity).inflate(R.layout.dialog_main_chapters_download, null)
	@JvmField val fullscreenDialog = FullscreenDialog()
	@JvmField var isLoading = false

	init {
		fullscreenDialog.setTitleRes(R.string.ttl_chapters_download_dialog)
		fullscreenDialog.contentView = contentView
		fullscreenDialog.onDismissListener = ChaptersDownloadDialogDismissListener(this)
		val list = contentView.findViewById<RecyclerView>(R.id.download_dialog_rv)
		list.layoutManager = LinearLayoutManager(activity)
		ViewCompat.setOnApplyWindowInsetsListener(list, CollectorListener(this, 3, activity))
		contentView.findViewById<View>(R.id.download_dialog_reload_button).setOnClickListener {
			setLoadStatus(2)
			// Switches to the loading state first, then runs ChaptersDownloadDialogRunnable with
			// selector 0 through AsyncExecutor.
			AsyncExecutor.execute(ChaptersDownloadDialogRunnable(this, 0))
		}
	}

	/** 2 loading, 3 loaded, 4 failed. */
	fun setLoadStatus(status: Int) {
		// Only status 2 counts as loading and shows progress; the list shows only for 3, the
		// reload panel only for 4, and any other value hides both. The spinner is disabled only
		// while loading.
		isLoading = status == 2
		fullscreenDialog.setProgressIndeterminate(status == 2)
		contentView.findViewById<View>(R.id.download_dialog_rv).visibility = if (status == 3) View.VISIBLE else View.GONE
		contentView.findViewById<View>(R.id.download_dialog_reload).visibility = if (status == 4) View.VISIBLE else View.GONE
		contentView.findViewById<View>(R.id.language_select).isEnabled = status != 2
	}

	private fun load(type: GeneralInternetHelper.LinkType, lang: String?, loaded: (String) -> Unit) {
		val downloader = chaptersDownloader!!
		// Copies the downloader's address bundle, so adding lang leaves the shared one unchanged.
		val args = android.os.Bundle(downloader.addressData)
		if (lang != null) args.putString("lang", lang)
		downloader.request(type, args, object : RequestBodyCallback() {
			override fun onCompleted(request: HTTPRequestManager.Request, response: Response) {
				// The body is read on the callback's thread. A failed response leaves it null, so
				// body!! throws inside the try and takes the failure path.
				val body = if (response.isSuccessful) response.body!!.string() else null
				AsyncExecutor.executeOnMainThread {
					try {
						loaded(body!!)
					} catch (e: Exception) {
						ChaptersDownloadDialogFailure(this@ChaptersDownloadDialog).onFailed()
					}
				}
			}

			// Transport failures take the same failure path, moved onto the main thread.
			override fun onFailed(request: HTTPRequestManager.Request, e: Exception) =
				AsyncExecutor.executeOnMainThread { ChaptersDownloadDialogFailure(this@ChaptersDownloadDialog).onFailed() }
		})
	}

	fun fetchLanguages() = load(GeneralInternetHelper.LinkType.LANGUAGES, null) { body ->
		chaptersDownloader!!.parseLanguages(body)
		val spinner = contentView.findViewById<Spinner>(R.id.language_select)
		spinner.visibility = View.VISIBLE
		spinner.adapter = FolderSelectAdapter(1, this)
		spinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
			override fun onItemSelected(parent: AdapterView<*>?, v: View?, position: Int, id: Long) {
				// Ignored while a request runs, so a selection made during loading starts no
				// second request.
				if (!isLoading) {
					setLoadStatus(2)
					fetchChapters()
				}
			}

			override fun onNothingSelected(parent: AdapterView<*>?) {}
		}
		// Chapters are fetched straight after the languages, for the spinner's current position.
		fetchChapters()
	}

	fun fetchChapters() {
		val downloader = chaptersDownloader!!
		val spinner = contentView.findViewById<Spinner>(R.id.language_select)
		// A negative position, meaning nothing is selected, falls back to the first language; with
		// no languages the request carries no lang.
		val lang = if (downloader.languages.isEmpty()) null else downloader.languages[maxOf(spinner.selectedItemPosition, 0)].code
		load(GeneralInternetHelper.LinkType.CHAPTERS, lang) { body ->
			downloader.parseChapters(body)
			chaptersAdapter?.notifyDataSetChanged()
			setLoadStatus(3)
		}
	}
}
