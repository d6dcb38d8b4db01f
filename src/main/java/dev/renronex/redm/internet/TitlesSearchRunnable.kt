/*
 * Runs on the main thread after a search has been parsed, posting a SearchTitlesRunnable for the
 * listener's TitlesFetchDialog. The search callback passes 0 for mangafire.to, 1 for mangalib.me
 * and 2 for com-x.life.
 */
package dev.renronex.redm.internet

import dev.renronex.photoview.PhotoViewAttacherCallback
import dev.renronex.redm.activities.main.ui.TitlesFetchDialog
import dev.renronex.redm.activities.main.ui.SearchTitlesRunnable
import dev.renronex.redm.helpers.AsyncExecutor

class TitlesSearchRunnable(
	private val listener: PhotoViewAttacherCallback,
	private val classId: Int
) : Runnable {
	override fun run() {
		// Every branch posts the same runnable with false.
		when(classId) {
			0 -> AsyncExecutor.executeOnMainThread(
				SearchTitlesRunnable(
					this.listener.target as TitlesFetchDialog,
					false
				)
			)
			1 -> AsyncExecutor.executeOnMainThread(
				SearchTitlesRunnable(
					this.listener.target as TitlesFetchDialog,
					false
				)
			)
			else -> /* 2 */ AsyncExecutor.executeOnMainThread(
				SearchTitlesRunnable(
					this.listener.target as TitlesFetchDialog,
					false
				)
			)
		}
	}
}
