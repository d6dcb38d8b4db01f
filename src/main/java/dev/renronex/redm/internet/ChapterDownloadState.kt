package dev.renronex.redm.internet

import dev.renronex.redm.activities.main.ChapterProgressListener
import dev.renronex.redm.adapters.InternetChaptersAdapter
import dev.renronex.redm.helpers.AsyncExecutor
import dev.renronex.redm.internet.models.InternetChapterInfo
import dev.renronex.redm.manager.ImprovedFolderManager
import dev.renronex.redm.manager.models.ImprovedChapterInfo

/**
 * State of one chapter download: the site chapter, the local chapter, its title and the adapter.
 */
class ChapterDownloadState(@JvmField var chaptersAdapter: Any?) {
	@JvmField var siteChapter: Any? = null
	@JvmField var localChapter: Any? = null
	@JvmField var libraryTitle: Any? = null

	/** Shows the failure on the rows and drops the unfinished chapter from the download set. */
	fun onFailed(code: Int) = AsyncExecutor.executeOnMainThread {
		// Nothing is undone when onStart never set the site chapter.
		val chapter = siteChapter as InternetChapterInfo? ?: return@executeOnMainThread
		InternetChaptersAdapter.internetChaptersInDownload.remove(chapter)
		val local = localChapter as ImprovedChapterInfo?
		val index = if (local == null) -1 else ImprovedFolderManager.chapters.indexOf(local)
		// A copy is iterated, so a listener that changes the list during the call does not break
		// the loop.
		for (listener in ArrayList(chapter.downloadListeners)) (listener as ChapterProgressListener).onFailed(index)
		local?.isInDownload = false
	}
}
