package dev.renronex.redm.activities.reader

import dev.renronex.redm.activities.reader.loader.PagesLoader.Request
import dev.renronex.redm.models.PageContent

/**
 * Receives the pages PagesLoader delivers on the main thread; taskNum is the chapter index.
 */
interface ReaderListener {
	/**
	 * request may be null, so implementations must accept a missing request.
	 */
	fun onRequestCompleted(bitmap: PageContent, request: Request?, taskNum: Int)
	/**
	 * Failures carry only the chapter index, not the page.
	 */
	fun onRequestFailed(taskNum: Int)
}
