/*
 * Derives a site name and slug from a library title's link, sends requests to that site signed by
 * TitlesFetcher, and parses the replies into languages, chapters or page addresses. The init block
 * fills addressData with "site" and "slug" once. The parsers and request branch on that "site"
 * value, and download copies addressData as the base of each page request. Each parseChapters call
 * replaces the chapters list, so download's index refers to the latest parsed list.
 */
package dev.renronex.redm.internet

import android.os.Bundle
import dev.renronex.redm.activities.main.MainActivity
import dev.renronex.redm.adapters.InternetChaptersAdapter
import dev.renronex.redm.compats.CompatTask
import dev.renronex.redm.helpers.AsyncExecutor
import dev.renronex.redm.helpers.isInteger
import dev.renronex.redm.internet.exceptions.LoginDataInvalidException
import dev.renronex.redm.internet.models.InternetChapterInfo
import dev.renronex.redm.internet.models.InternetLanguageInfo
import dev.renronex.redm.internet.requests.HTTPRequestManager
import dev.renronex.redm.internet.requests.RequestBodyCallback
import dev.renronex.redm.manager.models.ImprovedTitleInfo
import okhttp3.Response
import org.json.JSONObject
import org.jsoup.parser.Parser
import java.net.URL

/** Languages, chapters and pages of a title on its site; starts the chapter downloads. */
class ChaptersDownloader(val activity: MainActivity, @JvmField val title: ImprovedTitleInfo) {
	@JvmField val chapters = ArrayList<InternetChapterInfo>()
	@JvmField val languages = ArrayList<InternetLanguageInfo>()
	@JvmField var downloads = 0
	@JvmField val addressData = Bundle()

	init {
		val url = URL(title.link)
		val site = url.host.removePrefix("www.")
		addressData.putString("site", site)
		addressData.putString("slug", when (site) {
			"mangafire.to" -> url.path.removePrefix("/manga/")
			"mangalib.me" -> url.path.substringAfter("/manga/")
			else -> url.path.removeSuffix(".html")
		}.trim('/'))
	}

	/**
	 * Only mangafire.to counts as having languages, and buildLink reads "lang" only for that
	 * site's chapter address.
	 */
	fun isLanguagesSupported() = addressData.getString("site") == "mangafire.to"

	/** Builds the signed request of the given type for this title. */
	fun request(type: GeneralInternetHelper.LinkType, args: Bundle, callback: RequestBodyCallback) {
		val site = addressData.getString("site", "")
		val builder = HTTPRequestManager.Request.Builder(GeneralInternetHelper.buildLink(site, site, type, args))
		TitlesFetcher.signRequest(builder, addressData)
		builder.callback = callback
		HTTPRequestManager.request(builder.build())
	}

	/**
	 * The list is cleared before parsing, so a missing "name" or "code" throws JSONException and
	 * leaves only the entries parsed so far. A missing chapter count becomes 0.
	 */
	fun parseLanguages(body: String) {
		languages.clear()
		val list = JSONObject(body).getJSONArray("result")
		for (i in 0 until list.length()) languages.add(InternetLanguageInfo(Bundle().apply {
			putString("name", list.getJSONObject(i).getString("name"))
			putString("code", list.getJSONObject(i).getString("code"))
			putInt("chapters", list.getJSONObject(i).optInt("chapters", 0))
		}))
	}

	/**
	 * com-x.life is read as HTML: each li of ul.chapters, with its data-id and data-date
	 * attributes. Other sites are read as JSON from "result", or from "data" when "result" is
	 * absent, and the date falls back from "date" to "created_at".
	 */
	fun parseChapters(body: String) {
		val found = ArrayList<Bundle>()
		when (addressData.getString("site")) {
			"com-x.life" -> for (li in Parser.parse(body, "").select("ul.chapters li")) found.add(Bundle().apply {
				putString("id", li.attr("data-id"))
				putString("name", li.text().trim())
				putString("createdOn", li.attr("data-date"))
			})
			else -> {
				val json = JSONObject(body)
				val list = json.optJSONArray("result") ?: json.getJSONArray("data")
				for (i in 0 until list.length()) list.getJSONObject(i).let {
					found.add(Bundle().apply {
						putString("id", it.getString("id"))
						putString("name", it.getString("name"))
						putString("chapterIndex", it.optString("number"))
						putString("volume", it.optString("volume"))
						putString("createdOn", it.optString("date", it.optString("created_at")))
					})
				}
			}
		}
		// The selected saved site entry must exist, or this throws before chapters is cleared.
		// isNew needs both ids to be integers: a latestId of "120" with id "125" is new, and a
		// non-numeric id never is.
		val saved = title.savedSites[title.selectedSavedSites]!!
		chapters.clear()
		for ((i, bundle) in found.withIndex()) {
			val id = bundle.getString("id", "")
			// sort keeps the chapter's position in the site's own list before the list is
			// reordered.
			bundle.putInt("sort", i)
			bundle.putBoolean("isDownloadedOnce", saved.downloadIds.contains(id))
			bundle.putBoolean("isNew", isInteger(id) && isInteger(saved.latestId) && id.toInt() > saved.latestId!!.toInt())
			chapters.add(InternetChapterInfo(bundle))
		}
		chapters.sort()
	}

	/**
	 * Each site nests the page list differently: mangalib.me has objects with "url" under
	 * data.pages, mangafire.to has plain strings under result.images, and other sites have plain
	 * strings under a top-level "images" array.
	 */
	fun parsePages(body: String): ArrayList<String> {
		val pages = ArrayList<String>()
		val json = JSONObject(body)
		when (addressData.getString("site")) {
			"mangalib.me" -> json.getJSONObject("data").getJSONArray("pages").let { for (i in 0 until it.length()) pages.add(it.getJSONObject(i).getString("url")) }
			"mangafire.to" -> json.getJSONObject("result").getJSONArray("images").let { for (i in 0 until it.length()) pages.add(it.getString(i)) }
			else -> json.getJSONArray("images").let { for (i in 0 until it.length()) pages.add(it.getString(i)) }
		}
		return pages
	}

	/** Downloads chapter index into a new chapter of the title. */
	fun download(index: Int, adapter: InternetChaptersAdapter) {
		val job = StatusLine(this, ChapterDownloadState(adapter), index)
		job.onStart()
		// This copy means that adding the chapter "id" leaves the title's own addressData
		// unchanged.
		val args = Bundle(addressData)
		args.putString("id", chapters[index].id)
		request(GeneralInternetHelper.LinkType.PAGES, args, object : RequestBodyCallback() {
			override fun onCompleted(request: HTTPRequestManager.Request, response: Response) {
				// Only a successful status is parsed. Any other status, and any transport failure,
				// ends the job through onFailed.
				if (response.isSuccessful) job.onLoaded(parsePages(response.body!!.string())) else job.onFailed()
			}

			override fun onFailed(request: HTTPRequestManager.Request, e: Exception) = job.onFailed()
		})
	}

	/** Checks a token with the site: success stores it, refusal reports LoginDataInvalidException. */
	class LoginResponseCallback(private val holder: InternetTaskHolder, private val bundle: Bundle) : RequestBodyCallback() {
		override fun onCompleted(request: HTTPRequestManager.Request, response: Response) {
			// Both outcomes are posted to the main thread because the holder updates views. A
			// refused token and a network error reach the holder with the same code.
			if (response.isSuccessful) AsyncExecutor.executeOnMainThread(CompatTask(holder, 5, bundle))
			else AsyncExecutor.executeOnMainThread(CompatTask(holder, 6, LoginDataInvalidException()))
		}

		override fun onFailed(request: HTTPRequestManager.Request, e: Exception) =
			AsyncExecutor.executeOnMainThread(CompatTask(holder, 6, e))
	}

	companion object {
		@JvmStatic
		fun isWebsiteSupported(link: String): Boolean = try {
			URL(link).host.removePrefix("www.") in arrayOf("mangafire.to", "mangalib.me", "com-x.life")
		} catch (e: Exception) {
			false
		}
	}
}
