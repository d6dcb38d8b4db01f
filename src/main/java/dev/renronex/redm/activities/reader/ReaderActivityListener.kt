/*
 * Turns pages and handles page loads for ReaderActivity, reading and writing its public fields
 * directly. right and left first scroll a long page by one screen height when both long-page
 * settings are on. Otherwise they move currentlyPage within the unskipped range if the neighbour
 * is already loaded, prefetch the next neighbour and save the bookmark according to the auto-save
 * rule. At a chapter edge they finish the activity or switch chapters by re-entering onCreate.
 * onRequestCompleted stores loaded pages and shows the current one, onRequestFailed reports an
 * error, and both drop results tagged with another chapter number or arriving after contents is
 * cleared.
 */
package dev.renronex.redm.activities.reader

import android.view.View

import com.google.android.material.snackbar.Snackbar

import dev.renronex.redm.R
import dev.renronex.redm.activities.reader.loader.PagesLoader.Request
import dev.renronex.redm.manager.ImprovedFolderManager
import dev.renronex.redm.models.PageContent
import dev.renronex.redm.views.PageView.PageTurnListener
import dev.renronex.redm.views.PageView.PageType

import dev.renronex.redm.helpers.getDrawableIcon
import dev.renronex.redm.helpers.setText

import dev.renronex.redm.helpers.UiHelper.makeWithIcon
import dev.renronex.redm.helpers.Util


class ReaderActivityListener(readerActivity: ReaderActivity) : PageTurnListener, ReaderListener {
	private val activity: ReaderActivity
	
	init {
		activity = readerActivity
	}
	
	override fun right() {
		// when page turned by scrolling or clicking
		// scrolling through long pages
		if (activity.upDownLongPageControllers && activity.upDownLongPageSwipe
			&& (activity.pageView.mode == PageType.LONG_IMAGE || activity.pageView.mode == PageType.TEXT)
			&& activity.pageView.pageHeight > Util.getDisplayHeight(activity)
			&& activity.pageView.pageScrollY < activity.pageView.pageHeight - Util.getDisplayHeight(activity)
		) {
			activity.pageView.smoothScrollToY(Util.getDisplayHeight(activity) + activity.pageView.pageScrollY)
			return
		}
		
		val currentlyPage = activity.currentlyPage
		val contents = activity.contents!!
		// Advances only below the last visible index and only if the next page is loaded. With 20
		// pages and 3 skipped at the end, it advances while the page is below 16; otherwise the
		// turn moves nothing.
		if (currentlyPage < contents.size - (activity.skipPagesFromEnd + 1)
			&& contents[currentlyPage + 1] != null
		) {
			activity.currentlyPage++
			
			activity.pageView.setPage(contents[activity.currentlyPage])
			activity.pageView.pageScrollY = 0
			
			setText(
				activity.tvChapterNum,
				"${activity.currentlyPage + 1 - activity.skipPagesFromBegin}/${activity.contents!!.size - (activity.skipPagesFromBegin + activity.skipPagesFromEnd)}"
			)
			
			activity.setProgressForPBs(activity.currentlyPage - activity.skipPagesFromBegin)
			// Prefetches the page after the new one if it is missing.
			if (activity.currentlyPage + 1 < activity.contents!!.size) {
				val nextPageInt = activity.currentlyPage + 1
				if (activity.contents!![nextPageInt] == null) {
					activity.loader.addRequest(Request(nextPageInt, false))
				}
			}
			// With auto-save on, every turn saves. With manual bookmarks, only reaching the last
			// visible page saves.
			if (activity.bookmarkButton.visibility != View.VISIBLE && activity.currentlyPage < activity.contents!!.size - activity.skipPagesFromEnd) {
				activity.saveBitmapNumToJSON()
			} else if (activity.bookmarkButton.visibility == View.VISIBLE && activity.currentlyPage == activity.contents!!.size - (activity.skipPagesFromEnd + 1)) {
				activity.saveBitmapNumToJSON()
			}
		}
		// Uses the index from before this turn, so the chapter-end behaviour fires only on a turn
		// made while already on the last visible page.
		if (currentlyPage >= contents.size - (activity.skipPagesFromEnd + 1)) { // when user in the end of chapter
			when (activity.lastPageBehaviorNum) {
				1 -> {
					activity.finish()
				}
				
				2 -> {
					if (activity.chapterNum < ImprovedFolderManager.chapters.size - 1) {
						var chapterNum = activity.chapterNum
						// skip the chapters that are still downloading or broken
						while (true) {
							// Walks forward past chapters that are downloading or in error, and
							// finishes if none remains before the end of the list.
							if (chapterNum >= ImprovedFolderManager.chapters.size - 1) {
								activity.finish()
								return
							}
							chapterNum++
							if ((ImprovedFolderManager.chapters[chapterNum].isInDownload || ImprovedFolderManager.chapters[chapterNum].isInError).not()) {
								break
							}
						}
						activity.currentlyPage = 0
						activity.chapterNum = chapterNum
						// Widens the session's chapter range recorded by saveBitmapNumToJSON.
						if (activity.endChapterNum < activity.chapterNum) {
							activity.endChapterNum = activity.chapterNum
						}
						
						makeWithIcon(
							activity, activity.findViewById(R.id.bg), R.string.msg_jump_to_next_chapter,
							Snackbar.LENGTH_SHORT, R.drawable.jump_to_next_icon_filled
						).show()
						// The extra matters only when the activity is later created from its
						// intent; the re-entry below skips the extras branch because
						// setupCompleted is set.
						val intent = activity.intent
						val intentExtras = intent.extras!!
						intentExtras.putInt("Chapter num", activity.chapterNum)
						// Re-enters onCreate without saved state; it opens the chapterNum set above,
						// and a page of 0 makes the saved bookmark load.
						activity.onCreate(null)
					} else {
						activity.finish()
					}
				}
			}
		}
		// The icon is filled only while the shown page equals the last saved page.
		if (activity.currentlyPage != activity.lastSavedPage) {
			activity.bookmarkButton.setImageDrawable(getDrawableIcon(activity, R.drawable.bookmark_empty_icon))
		} else {
			activity.bookmarkButton.setImageDrawable(getDrawableIcon(activity, R.drawable.bookmark_icon_filled))
		}
	}
	
	override fun left() {
		// when page turned by scrolling or clicking
		// scrolling through long pages
		if (activity.upDownLongPageControllers && activity.upDownLongPageSwipe
			&& (activity.pageView.mode == PageType.LONG_IMAGE || activity.pageView.mode == PageType.TEXT)
			&& activity.pageView.pageHeight > Util.getDisplayHeight(activity)
			&& activity.pageView.pageScrollY > 0
		) {
			activity.pageView.smoothScrollToY(activity.pageView.pageScrollY - Util.getDisplayHeight(activity))
			return
		}
		
		val currentlyPage = activity.currentlyPage
		// Moves back only above the first visible page and only if the previous page is loaded.
		if (currentlyPage > activity.skipPagesFromBegin
			&& activity.contents!![currentlyPage - 1] != null
		) {
			activity.currentlyPage--
			activity.pageView.setPage(activity.contents!![activity.currentlyPage])
			activity.pageView.pageScrollY = 0
			
			setText(
				activity.tvChapterNum,
				"${activity.currentlyPage + 1 - activity.skipPagesFromBegin}/${activity.contents!!.size - (activity.skipPagesFromBegin + activity.skipPagesFromEnd)}"
			)
			
			activity.setProgressForPBs(activity.currentlyPage - activity.skipPagesFromBegin)
			// Prefetches the page before the new one if it is missing.
			if (activity.currentlyPage - 1 >= 0) {
				val nextPageInt = activity.currentlyPage - 1
				if (activity.contents!![nextPageInt] == null) {
					activity.loader.addRequest(Request(nextPageInt, false))
				}
			}
			// Backward turns save only with auto-save on.
			if (activity.bookmarkButton.visibility != View.VISIBLE) {
				activity.saveBitmapNumToJSON()
			}
		}
		// Uses the index from before this turn, like right, so the behaviour fires only on a turn
		// made while already on the first visible page.
		if (currentlyPage <= activity.skipPagesFromBegin) { // when user in the beginning of chapter
			when (activity.firstPageBehaviorNum) {
				1 -> {
					activity.finish()
				}
				
				2 -> {
					var chapterNum = activity.chapterNum
					if (chapterNum > 0) {
						// skip the chapters that are still downloading or broken
						while (true) {
							// Walks back past chapters that are downloading or in error, and
							// finishes if none remains before index 0.
							if (chapterNum <= 0) {
								activity.finish()
								return
							}
							chapterNum--
							if ((ImprovedFolderManager.chapters[chapterNum].isInDownload || ImprovedFolderManager.chapters[chapterNum].isInError).not()) {
								break
							}
						}
						// The previous chapter opens at its bookmark, not at its last page;
						// beginChapterNum widens the session range.
						activity.currentlyPage = 0
						activity.chapterNum = chapterNum
						if (activity.beginChapterNum > activity.chapterNum) {
							activity.beginChapterNum = activity.chapterNum
						}
						
						makeWithIcon(
							activity, activity.findViewById(R.id.bg), R.string.msg_jump_to_previous_chapter,
							Snackbar.LENGTH_SHORT, R.drawable.jump_to_previous_icon_filled
						).show()
						val intent = activity.intent
						val intentExtras = intent.extras!!
						intentExtras.putInt("Chapter num", activity.chapterNum)
						activity.onCreate(null)
					} else {
						activity.finish()
					}
				}
			}
		}
		if (activity.currentlyPage != activity.lastSavedPage) {
			activity.bookmarkButton.setImageDrawable(getDrawableIcon(activity, R.drawable.bookmark_empty_icon))
		} else {
			activity.bookmarkButton.setImageDrawable(getDrawableIcon(activity, R.drawable.bookmark_icon_filled))
		}
	}
	
	/**
	 * taskNum is the chapter number the request was made for, so pages still arriving from a
	 * chapter already left are dropped. Only the current page is displayed, and the saved scroll
	 * offset is applied once.
	 */
	override fun onRequestCompleted(bitmap: PageContent, request: Request?, taskNum: Int) {
		// when Request compile completed
		if (activity.contents != null
			&& taskNum == activity.chapterNum
		) {
			activity.contents!![request!!.pageNumber] = bitmap
			// when reader loaded
			if (activity.currentlyPage == request.pageNumber) {
				activity.pageView.setPage(bitmap, request.silenceLoad)
				activity.pageView.scrollTo(0, activity.scrollYFromJSON)
				activity.scrollYFromJSON = 0
			}
		}
	}
	
	/**
	 * The error snackbar stays until dismissed, and only for the chapter that is open.
	 */
	override fun onRequestFailed(taskNum: Int) {
		// when a page of the opened chapter could not be loaded
		if (activity.contents != null
			&& taskNum == activity.chapterNum
		) {
			makeWithIcon(
				activity, activity.findViewById(R.id.bg), R.string.msg_page_cannot_be_loaded,
				Snackbar.LENGTH_INDEFINITE, R.drawable.error_icon_filled
			).show()
		}
	}
}
