/*
 * On a click, this listener creates a new title folder with its info file and registers the title
 * as downloading. It tells the found title's listeners and the adapter callback, then requests the
 * title's page. TitleDownloadCallback handles the reply, and the InternetTaskHolder it receives
 * can undo the download state on failure.
 */
package dev.renronex.redm.internet

import android.os.Bundle
import android.view.View
import dev.renronex.redm.adapters.InternetTitlesAdapter
import dev.renronex.redm.internet.requests.HTTPRequestManager
import dev.renronex.redm.manager.ImprovedFolderManager
import dev.renronex.redm.manager.ImprovedFolderManager.Companion.getApplicationDataFolder
import dev.renronex.redm.manager.models.ImprovedTitleInfo
import dev.renronex.redm.preferences.ApplicationSettingsManager
import java.io.File

/** Adds the found title to the library, then loads its page to download the cover. */
class TitleDownloadClickListener(
	private val adapter: InternetTitlesAdapter,
	private val holder: InternetTitlesAdapter.ViewHolder
) : View.OnClickListener {
	override fun onClick(v: View) {
		val index = holder.adapterPosition
		val info = adapter.fetcher.foundTitles[index]
		// If the stored next id is 4 and folders title-4 and title-5 exist, id becomes 6. The
		// title goes into title-6, and both the stored next id and the title's sort become 7.
		var id = ApplicationSettingsManager.managerSettings.getInt("title_last_id", 0)
		// As when a title is created by hand, an existing folder is skipped for the next free id.
		while (File(getApplicationDataFolder(1), "unpacked/title-$id").exists()) id++
		val folder = File(getApplicationDataFolder(1), "unpacked/title-$id")
		// If the folder cannot be created, the click does nothing and the stored id is left as it
		// was.
		if (!folder.mkdirs()) return
		ApplicationSettingsManager.managerSettings.edit().putInt("title_last_id", id + 1).commit()
		val bundle = Bundle()
		bundle.putString("name", info.name)
		bundle.putString("link", info.link)
		bundle.putString("originalName", info.originalName)
		bundle.putInt("sort", id + 1)
		ImprovedFolderManager.updateJSON(1, folder, bundle, null)
		val title = ImprovedTitleInfo(arrayListOf(folder))
		title.isInDownload = true
		ImprovedFolderManager.titles.add(title)
		InternetTitlesAdapter.internetTitlesInDownload.add(info)
		val titleIndex = ImprovedFolderManager.titles.indexOf(title)
		// The listeners are copied first, so a listener may unregister itself while being told.
		for (listener in ArrayList(info.eventsListeners)) listener.onDownloadStart(info, titleIndex)
		adapter.callback?.onDownloadStart(info, titleIndex)
		val request = HTTPRequestManager.Request.Builder(info.link)
		// The request is signed for the site currently chosen in the fetcher's settings.
		TitlesFetcher.signRequest(request, adapter.fetcher.settings)
		request.callback = TitleDownloadCallback(titleIndex, adapter.fetcher, index, InternetTaskHolder(adapter, info, title))
		HTTPRequestManager.request(request.build())
	}
}
