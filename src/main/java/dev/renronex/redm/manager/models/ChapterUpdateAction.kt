/*
 * Refreshes an ImprovedChapterInfo off the main thread. It computes a result code, records the
 * error state on the chapter, and posts one task per update listener to the main thread.
 */
package dev.renronex.redm.manager.models

import android.util.Log
import dev.renronex.redm.helpers.AsyncExecutor

/** Background part of ImprovedChapterInfo.update(): builds or re-reads the chapter, then tells its listeners (2 updated, 3 failed). */
class ChapterUpdateAction(private val chapter: ImprovedChapterInfo) : Runnable {
    override fun run() {
        val code = try {
            if (!chapter.isPostCreated) chapter.postCreate() else {
                val fresh = ImprovedChapterInfo(chapter.path)
                // An already built chapter is re-read into a new object from the same path. Its
                // fields are then copied into the existing object, so holders of that object see
                // the new values.
                if (fresh.isInError || fresh.postCreate() == 2) 2 else {
                    chapter.name = fresh.name
                    chapter.sort = fresh.sort
                    chapter.lastPageOpened = fresh.lastPageOpened
                    chapter.lastPageLength = fresh.lastPageLength
                    chapter.lastPageScrolledUntil = fresh.lastPageScrolledUntil
                    chapter.type = fresh.type
                    chapter.pages = fresh.pages
                    chapter.imagePages = fresh.imagePages
                    chapter.textPages = fresh.textPages
                    chapter.iconPage = fresh.iconPage
                    chapter.icon = fresh.icon
                    chapter.isInDownload = fresh.isInDownload
                    1
                }
            }
        } catch (e: Exception) {
            Log.e("ChapterInfo", "Fatal error when checking updates for chapter's object", e)
            2
        }
        // Code 2 means failure whichever step produced it. Listeners receive 3 for a failure and 2
        // otherwise.
        chapter.isInError = code == 2
        for (listener in chapter.updateListeners) {
            AsyncExecutor.executeOnMainThread(ChapterUpdateRunnable(chapter, listener, if (code == 2) 3 else 2))
        }
    }
}
