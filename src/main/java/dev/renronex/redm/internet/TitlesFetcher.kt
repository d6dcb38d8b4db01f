package dev.renronex.redm.internet

import android.content.Context
import android.os.Bundle
import dev.renronex.redm.internet.models.InternetTitleInfo
import dev.renronex.redm.internet.requests.HTTPRequestManager

/** Searches titles on the chosen site; results go to foundTitles. */
class TitlesFetcher(val context: Context) {
	/**
	 * Entries are indexed by adapter position when a result is clicked.
	 */
	@JvmField val foundTitles = ArrayList<InternetTitleInfo>()
	@JvmField val settings = Bundle()

	fun changeCurrentlyWebsite(site: String) = settings.putString("site", site)

	companion object {
		/** Adds the headers the site expects, and the session token of a site that has one. */
		@JvmStatic
		fun signRequest(builder: HTTPRequestManager.Request.Builder, settings: Bundle) {
			val site = settings.getString("site", "")
			builder.headers.add(arrayOf("Referer", "https://$site/"))
			if (site == "mangafire.to") builder.headers.add(arrayOf("X-Requested-With", "XMLHttpRequest"))
			// The token key is the site's part before the first dot, e.g. mangafire.to reads
			// mangafire_token. With no stored token the header is just "Bearer ".
			if (hasSessionData(site)) builder.headers.add(arrayOf("Authorization", "Bearer " + sessions!!.getString(site.substringBefore('.') + "_token", "")))
		}
	}
}
