/*
 * Applies a finished title search's outcome to a TitlesFetchDialog: either loaded with a refreshed
 * results adapter, or failed.
 */
package dev.renronex.redm.activities.main.ui

import dev.renronex.redm.adapters.InternetTitlesAdapter

class SearchTitlesRunnable(
    val dialog: TitlesFetchDialog,
    val hasErrored: Boolean
) : Runnable {
    override fun run() {
        if (!hasErrored) {
            dialog.setLoadStatus(TitlesFetchDialog.LoadStatus.LOADED)

            (dialog.titlesAdapter as InternetTitlesAdapter).notifyDataSetChanged()
        } else {
            dialog.setLoadStatus(TitlesFetchDialog.LoadStatus.FAILED)
        }
    }
}
