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


/**
 * Handles page turns and loader results for ReaderActivity, writing straight into its public
 * state.
 */
class ReaderActivityListener(context: ReaderActivity) : PageTurnListener, ReaderListener {
	private val ra: ReaderActivity
	
	init {
		ra = context
	}
	
	override fun right() {
		// when page turned by scrolling or clicking
		// scrolling through long pages
		if (ra.upDownLongPageControllers && ra.upDownLongPageSwipe
			&& (ra.pageView.mode == PageType.LONG_IMAGE || ra.pageView.mode == PageType.TEXT)
			&& ra.pageView.pageHeight > Util.getDisplayHeight(ra)
			&& ra.pageView.pageScrollY < ra.pageView.pageHeight - Util.getDisplayHeight(ra)
		) {
			ra.pageView.smoothScrollToY(Util.getDisplayHeight(ra) + ra.pageView.pageScrollY)
			return
		}
		
		val currentlyPage = ra.currentlyPage
		val contents = ra.contents!!
		// A page is turned only if the next page is already loaded and lies before the skipped
		// tail.
		if (currentlyPage < contents.size - (ra.skipPagesFromEnd + 1)
			&& contents[currentlyPage + 1] != null
		) {
			ra.currentlyPage++
			
			ra.pageView.setPage(contents[ra.currentlyPage])
			ra.pageView.pageScrollY = 0
			
			setText(
				ra.tvChapterNum,
				"${ra.currentlyPage + 1 - ra.skipPagesFromBegin}/${ra.contents!!.size - (ra.skipPagesFromBegin + ra.skipPagesFromEnd)}"
			)
			
			ra.setProgressForPBs(ra.currentlyPage - ra.skipPagesFromBegin)
			// Requests the page after the new one so it is loaded before the next turn.
			if (ra.currentlyPage + 1 < ra.contents!!.size) {
				val nextPageInt = ra.currentlyPage + 1
				if (ra.contents!![nextPageInt] == null) {
					ra.loader.addRequest(Request(nextPageInt, false))
				}
			}
			// With auto-save on, every turn is saved; with the manual bookmark, only reaching the
			// last unskipped page saves.
			if (ra.bookmarkButton.visibility != View.VISIBLE && ra.currentlyPage < ra.contents!!.size - ra.skipPagesFromEnd) {
				ra.saveBitmapNumToJSON()
			} else if (ra.bookmarkButton.visibility == View.VISIBLE && ra.currentlyPage == ra.contents!!.size - (ra.skipPagesFromEnd + 1)) {
				ra.saveBitmapNumToJSON()
			}
		}
		// Uses the index from before the turn, so the end behaviour fires on the turn after the
		// last page is reached.
		if (currentlyPage >= contents.size - (ra.skipPagesFromEnd + 1)) { // when user in the end of chapter
			when (ra.lastPageBehaviorNum) {
				1 -> {
					ra.finish()
				}
				
				2 -> {
					if (ra.chapterNum < ImprovedFolderManager.chapters.size - 1) {
						var chapterNum = ra.chapterNum
						// skip the chapters that are still downloading or broken
						while (true) {
							if (chapterNum >= ImprovedFolderManager.chapters.size - 1) {
								ra.finish()
								return
							}
							chapterNum++
							if ((ImprovedFolderManager.chapters[chapterNum].isInDownload || ImprovedFolderManager.chapters[chapterNum].isInError).not()) {
								break
							}
						}
						ra.currentlyPage = 0
						ra.chapterNum = chapterNum
						if (ra.endChapterNum < ra.chapterNum) {
							ra.endChapterNum = ra.chapterNum
						}
						
						makeWithIcon(
							ra, ra.findViewById(R.id.bg), R.string.msg_jump_to_next_chapter,
							Snackbar.LENGTH_SHORT, R.drawable.jump_to_next_icon_filled
						).show()
						val intent = ra.intent
						val intentExtras = intent.extras!!
						intentExtras.putInt("Chapter num", ra.chapterNum)
						// Re-enters onCreate without saved state, so the new chapter number is
						// read from the intent extras; a page of 0 makes the saved bookmark load.
						ra.onCreate(null)
					} else {
						ra.finish()
					}
				}
			}
		}
		// The bookmark icon is filled only when the shown page equals the last saved one.
		if (ra.currentlyPage != ra.lastSavedPage) {
			ra.bookmarkButton.setImageDrawable(getDrawableIcon(ra, R.drawable.bookmark_empty_icon))
		} else {
			ra.bookmarkButton.setImageDrawable(getDrawableIcon(ra, R.drawable.bookmark_icon_filled))
		}
	}
	
	override fun left() {
		// when page turned by scrolling or clicking
		// scrolling through long pages
		if (ra.upDownLongPageControllers && ra.upDownLongPageSwipe
			&& (ra.pageView.mode == PageType.LONG_IMAGE || ra.pageView.mode == PageType.TEXT)
			&& ra.pageView.pageHeight > Util.getDisplayHeight(ra)
			&& ra.pageView.pageScrollY > 0
		) {
			ra.pageView.smoothScrollToY(ra.pageView.pageScrollY - Util.getDisplayHeight(ra))
			return
		}
		
		val currentlyPage = ra.currentlyPage
		// Turning back stops at skipPagesFromBegin and needs the previous page to be loaded.
		if (currentlyPage > ra.skipPagesFromBegin
			&& ra.contents!![currentlyPage - 1] != null
		) {
			ra.currentlyPage--
			ra.pageView.setPage(ra.contents!![ra.currentlyPage])
			ra.pageView.pageScrollY = 0
			
			setText(
				ra.tvChapterNum,
				"${ra.currentlyPage + 1 - ra.skipPagesFromBegin}/${ra.contents!!.size - (ra.skipPagesFromBegin + ra.skipPagesFromEnd)}"
			)
			
			ra.setProgressForPBs(ra.currentlyPage - ra.skipPagesFromBegin)
			if (ra.currentlyPage - 1 >= 0) {
				val nextPageInt = ra.currentlyPage - 1
				if (ra.contents!![nextPageInt] == null) {
					ra.loader.addRequest(Request(nextPageInt, false))
				}
			}
			if (ra.bookmarkButton.visibility != View.VISIBLE) {
				ra.saveBitmapNumToJSON()
			}
		}
		// At the first unskipped page, firstPageBehaviorNum 1 closes the reader and 2 opens the
		// previous chapter.
		if (currentlyPage <= ra.skipPagesFromBegin) { // when user in the beginning of chapter
			when (ra.firstPageBehaviorNum) {
				1 -> {
					ra.finish()
				}
				
				2 -> {
					var chapterNum = ra.chapterNum
					if (chapterNum > 0) {
						// skip the chapters that are still downloading or broken
						while (true) {
							if (chapterNum <= 0) {
								ra.finish()
								return
							}
							chapterNum--
							if ((ImprovedFolderManager.chapters[chapterNum].isInDownload || ImprovedFolderManager.chapters[chapterNum].isInError).not()) {
								break
							}
						}
						ra.currentlyPage = 0
						ra.chapterNum = chapterNum
						if (ra.beginChapterNum > ra.chapterNum) {
							ra.beginChapterNum = ra.chapterNum
						}
						
						makeWithIcon(
							ra, ra.findViewById(R.id.bg), R.string.msg_jump_to_previous_chapter,
							Snackbar.LENGTH_SHORT, R.drawable.jump_to_previous_icon_filled
						).show()
						val intent = ra.intent
						val intentExtras = intent.extras!!
						intentExtras.putInt("Chapter num", ra.chapterNum)
						ra.onCreate(null)
					} else {
						ra.finish()
					}
				}
			}
		}
		if (ra.currentlyPage != ra.lastSavedPage) {
			ra.bookmarkButton.setImageDrawable(getDrawableIcon(ra, R.drawable.bookmark_empty_icon))
		} else {
			ra.bookmarkButton.setImageDrawable(getDrawableIcon(ra, R.drawable.bookmark_icon_filled))
		}
	}
	
	override fun onRequestCompleted(bitmap: PageContent, request: Request?, taskNum: Int) {
		// when Request compile completed
		if (ra.contents != null
			&& taskNum == ra.chapterNum
		) {
			ra.contents!![request!!.pageNumber] = bitmap
			// when reader loaded
			if (ra.currentlyPage == request.pageNumber) {
				ra.pageView.setPage(bitmap, request.silenceLoad)
				ra.pageView.scrollTo(0, ra.scrollYFromJSON)
				ra.scrollYFromJSON = 0
			}
		}
	}
	
	override fun onRequestFailed(taskNum: Int) {
		// when a page of the opened chapter could not be loaded
		if (ra.contents != null
			&& taskNum == ra.chapterNum
		) {
			makeWithIcon(
				ra, ra.findViewById(R.id.bg), R.string.msg_page_cannot_be_loaded,
				Snackbar.LENGTH_INDEFINITE, R.drawable.error_icon_filled
			).show()
		}
	}
}
