package dev.renronex.redm.internet

import dev.renronex.photoview.PhotoViewAttacherListener
import dev.renronex.redm.activities.main.ui.TitlesFetchDialog
import dev.renronex.redm.activities.main.ui.TitlesFetchDialogSearchTitlesLambda0
import dev.renronex.redm.helpers.AsyncExecutor

/**
 * Posts the search-result update to the main thread once a site's results are collected.
 */
class TitlesSearchRunnable(
	private val listener: PhotoViewAttacherListener,
	private val classId: Int
) : Runnable {
	override fun run() {
		// Every branch posts the same action, so classId does not change behavior here.
		when(classId) {
			0 -> AsyncExecutor.executeOnMainThread(
				TitlesFetchDialogSearchTitlesLambda0(
					this.listener.dialog as TitlesFetchDialog,
					0
				)
			)
			1 -> AsyncExecutor.executeOnMainThread(
				TitlesFetchDialogSearchTitlesLambda0(
					this.listener.dialog as TitlesFetchDialog,
					0
				)
			)
			else -> /* 2 */ AsyncExecutor.executeOnMainThread(
				TitlesFetchDialogSearchTitlesLambda0(
					this.listener.dialog as TitlesFetchDialog,
					0
				)
			)
		}
	}
}
