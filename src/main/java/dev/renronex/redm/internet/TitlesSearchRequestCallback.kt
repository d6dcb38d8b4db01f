/*
 * Turns a title search response from one of three sites, chosen by currentlyWebsite, into
 * InternetTitleInfo entries that are appended to owner.foundTitles. Each entry is built from a
 * Bundle with keys such as name, link, iconLink, latestChapter and sort, where sort holds the
 * result's position on the page. After parsing, the list is sorted and a TitlesSearchRunnable is
 * posted to the main thread with an id for the site. HTTP 401, 403 and 404 responses are reported
 * through the listener before any parsing happens. Parsing exceptions and request failures are
 * logged and passed to listener.onFailed on the main thread. The listener's target must be a
 * TitlesFetchDialog.
 */
package dev.renronex.redm.internet

import dev.renronex.redm.helpers.isInteger
import android.os.Bundle
import android.util.Log
import android.content.Context
import android.widget.Toast

import dev.renronex.photoview.PhotoViewAttacherCallback
import dev.renronex.redm.R
import dev.renronex.redm.activities.main.ui.TitlesFetchDialog
import dev.renronex.redm.helpers.AsyncExecutor
import dev.renronex.redm.internet.exceptions.ChangeUserAgentException
import dev.renronex.redm.internet.models.InternetTitleInfo
import dev.renronex.redm.internet.requests.HTTPRequestManager
import dev.renronex.redm.internet.requests.RequestBodyCallback

import java.io.EOFException
import java.net.MalformedURLException

import okhttp3.Response

import org.json.JSONArray
import org.json.JSONObject
import org.jsoup.nodes.Document
import org.jsoup.nodes.Element
import org.jsoup.parser.Parser
import org.jsoup.select.Elements

class TitlesSearchRequestCallback(
	private val listener: PhotoViewAttacherCallback,
	private val currentlyWebsite: String,
	private val owner: TitlesFetcher
) : RequestBodyCallback() {

	@Throws(EOFException::class, MalformedURLException::class)
	override fun onCompleted(request: HTTPRequestManager.Request, response: Response) {
		super.onCompleted(request, response)
		// Status codes are checked before the body is read; only 401 and 403 also show a toast
		// asking the user to change the user agent.
		if (response.code == 403 || response.code == 401) {
			// The listener builds the failure action here, it is run on the main thread
			val failedAction = listener.onFailed(ChangeUserAgentException("Looks like this website blocks request! Try change user agent"))
			AsyncExecutor.executeOnMainThread {
				failedAction()
				Toast.makeText((listener.target as TitlesFetchDialog).context as Context, R.string.msg_change_user_agent, Toast.LENGTH_LONG).show()
			}
			return
		} else if (response.code == 404) {
			val failedAction = listener.onFailed(Exception("This website do not exists... Or user do not have session!"))
			AsyncExecutor.executeOnMainThread { failedAction() }
			return
		}
		// Any exception while parsing, such as a missing element index or a missing JSON key, goes
		// to the catch below; entries added before the exception stay in foundTitles.
		try {
			// A site other than these three adds nothing and posts no runnable.
			when (currentlyWebsite) {
				"com-x.life" -> {
					val document: Document = Parser.parse(response.body!!.string(), "")
					// Each element with class "readed" is one result, and withIndex keeps its page
					// position as the sort value.
					val resultItems: Elements = document.getElementsByClass("readed")
					for((sortIndex, path) in resultItems.withIndex()) {
						val titleInfoBundle = Bundle()

						val posterElement: Element = path.getElementsByClass("readed__img")[0]
						val titleElement: Element = path.getElementsByClass("readed__desc")[0]
						val titleLinks: Elements = titleElement.getElementsByClass("readed__title")[0].getElementsByTag("a")
						// The title text is expected as "original / translated", so a name without
						// " / " is used for both.
						val nameParts: List<String> = titleLinks[0].text().split(" / ")
						val info: Elements = titleElement.getElementsByTag("li")

						val poster: Element = posterElement.getElementsByTag("img")[0]

						// For example, "Alpha / Beta" gives originalName "Alpha" and name "Beta".
						titleInfoBundle.putString("originalName", nameParts[0].trim())
						titleInfoBundle.putString("name", nameParts.getOrElse(1) { nameParts[0] }.trim())
						// The href of the first anchor that has one becomes the link, or an empty
						// string when no anchor has an href.
						titleInfoBundle.putString("link", titleLinks.firstNotNullOfOrNull {
							if(it.hasAttr("href")) {
								it.attr("href")
							} else {
								null
							}
						} ?: "")
						// The poster's data-src value is appended to the site origin exactly as it
						// appears in the page.
						titleInfoBundle.putString("iconLink", "https://com-x.life"+poster.getElementsByTag("img")[0].attr("data-src"))
						// The last item that holds the latest issue label wins, otherwise the second item is used
						var latestItem: Element = info[1]
						for (it in info) {
							// Only list items with at least two child nodes are checked, because
							// the value read below is childNode(1).
							if(it.childNodes().size > 1) {
								if(it.childNode(0).toString().indexOf("Последний выпуск:")>=0) {
									latestItem = it
								}
							}
						}
						// For example, "12 - 105" stores latestVolume "12" and latestChapter
						// "105", while "105" or "Vol - abc" is stored whole as latestChapter.
						latestItem.childNode(1).toString().trim().split(" - ").also {
							// Without a " - " separator, or with nothing after it, the text is
							// stored whole.
							if(it.size > 1 && it[1].isNotBlank() && it[0].trim().isInteger() && it[1].trim()[0].toString().isInteger()) {
								titleInfoBundle.putString("latestVolume", it[0])
								titleInfoBundle.putString("latestChapter", it[1])
							} else {
								titleInfoBundle.putString("latestChapter", latestItem.childNode(1).toString().trim())
							}
						}
						titleInfoBundle.putInt("sort", sortIndex)
						owner.foundTitles.add(
							InternetTitleInfo(bundle = titleInfoBundle)
						)
					}
					// Sorting runs once, after every result has been added and before the runnable
					// is posted.
					owner.foundTitles.sort()
					AsyncExecutor.executeOnMainThread(TitlesSearchRunnable(listener, 2))
				}
				"mangalib.me" -> {
					// Each object in the "data" array must have name, rus_name, slug and
					// cover.default, or a JSONException is thrown and caught below.
					val searchJson = JSONObject(response.body!!.string())
					val titles: JSONArray = searchJson.getJSONArray("data")
					// An empty array gives the range 0..-1, so no entries are added.
					for(sortIndex in 0..titles.length()-1) {
						val title = titles.getJSONObject(sortIndex)
						val titleInfoBundle = Bundle()

						titleInfoBundle.putString("originalName", title.getString("name"))
						titleInfoBundle.putString("name", title.getString("rus_name"))
						titleInfoBundle.putString("link", "https://mangalib.me/ru/manga/${title.getString("slug")}")
						val cover: JSONObject = title.getJSONObject("cover")
						titleInfoBundle.putString("iconLink", cover.getString("default"))
						titleInfoBundle.putInt("sort", sortIndex)
						owner.foundTitles.add(
							InternetTitleInfo(bundle = titleInfoBundle)
						)
					}
					owner.foundTitles.sort()
					AsyncExecutor.executeOnMainThread(TitlesSearchRunnable(listener, 1))
				}
				"mangafire.to" -> {
					// The position in this array becomes the status value, and text that is not in
					// it gives -1.
					val statuses: Array<String> = arrayOf("Completed", "Releasing", "Cancelled")
					val document: Elements = Parser
						.parse(JSONObject(response.body!!.string()).getJSONObject("result").getString("html"), "")
						.getElementsByTag("a")
					// sortIndex only advances for accepted anchors, so the sort values stay
					// contiguous.
					var sortIndex = 0
					for(titleAnchor in document) {
						// Only anchors whose trimmed class attribute is exactly "unit" are
						// results.
						if(titleAnchor.attr("class").trim() == "unit") {
							val titleInfoBundle = Bundle()

							val titleIcon: Element = titleAnchor.getElementsByClass("poster")[0]
							val titleInfo: Element = titleAnchor.getElementsByClass("info")[0]
							val titleStats: Elements = titleInfo.getElementsByTag("span")
							val titleName: String = titleInfo.getElementsByTag("h6")[0].text().trim()

							titleInfoBundle.putString("name", titleName)
							titleInfoBundle.putString("link", "https://mangafire.to${titleAnchor.attr("href")}")
							titleInfoBundle.putString(
								"iconLink",
								titleIcon.getElementsByTag("img")[0].attr("src").replace("@100", "@1500")
							)
							titleInfoBundle.putInt("status", statuses.indexOf(
									titleStats[0].text()
								)
							)
							// The second word of the span's text is taken; for example, "Chap 120"
							// gives "120", and text with a single word throws.
							titleInfoBundle.putString(
								"latestChapter",
								titleStats[1].text().split(" ")[1]
							)
							// A volume is stored only when a third span exists.
							if(titleStats.size > 2) {
								titleInfoBundle.putString(
									"latestVolume",
									titleStats[2].text()
										.split(" ")[1]
								)
							}
							titleInfoBundle.putInt("sort", sortIndex)
							sortIndex++
							owner.foundTitles.add(
								InternetTitleInfo(bundle = titleInfoBundle)
							)
						}
					}
					owner.foundTitles.sort()
					AsyncExecutor.executeOnMainThread(TitlesSearchRunnable(listener, 0))
				}
			}
		} catch (e: Exception) {
			Log.e("TitlesFetcher", "Error: ", e)
			AsyncExecutor.executeOnMainThread { listener.onFailed(e) }
		}
	}

	/**
	 * When the request itself fails, nothing is added to foundTitles and the error goes to the
	 * listener.
	 */
	override fun onFailed(request: HTTPRequestManager.Request, e: Exception) {
		super.onFailed(request, e)
		Log.e("TitlesFetcher", "Error: ", e)
		AsyncExecutor.executeOnMainThread { listener.onFailed(e) }
	}

}
