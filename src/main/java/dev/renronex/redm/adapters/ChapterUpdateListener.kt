/*
 * Pushes a chapter's refreshed state into the UI chosen by the type code: 0 is a
 * ChaptersAdapter.ViewHolder row, 1 a ChaptersFragment card, and any other value a HomeFragment.
 * onUpdated draws the current reading or download progress, while onUpdateFailed draws the failure
 * state. The holder is kept as Any? and cast on each call, so type and holder must match or the
 * cast throws ClassCastException.
 */
package dev.renronex.redm.adapters

import dev.renronex.redm.helpers.setColorizedIcon
import dev.renronex.redm.helpers.setText
import dev.renronex.redm.helpers.setProgressCompat
import dev.renronex.redm.helpers.enumOrdinal
import androidx.core.content.res.ResourcesCompat

import dev.renronex.redm.R
import dev.renronex.redm.activities.main.fragments.chapters.ChaptersFragment
import dev.renronex.redm.activities.main.fragments.home.HomeFragment
import dev.renronex.redm.manager.models.ImprovedChapterInfo
import dev.renronex.redm.preferences.ApplicationSettingsManager

class ChapterUpdateListener(
    @JvmField val type: Int,
    @JvmField val holder: Any?
) {

    /**
     * ChaptersAdapter.ViewHolder creates its own instance with type 0, and the adapter adds it to
     * the bound chapter's updateListeners, so a row can refresh without a rebind.
     */
    fun onUpdated(chapter: ImprovedChapterInfo) {
        when (type) {
            0 -> {
                val localHolder = holder as ChaptersAdapter.ViewHolder?
                localHolder!!.failure = false

                // When not downloading, setAvailableStatus reattaches long-click handling and
                // setInfoOnCard redraws name and progress through the setText helper (toText
                // true).
                if (!chapter.isInDownload) {
                    localHolder.setAvailableStatus()
                    ChaptersAdapter.ViewHolder.setInfoOnCard(localHolder, chapter, true)
                } else {
                    setColorizedIcon(localHolder.chapterIcon, R.drawable.downloadable_icon_small, R.color.divider_color)
                    localHolder.chapterProgress.text = localHolder.chapterProgress.context
                        .getString(R.string.msg_downloading_with_progress, chapter.downloadProgress)

                    // The bar's max is fixed at 100, so downloadProgress is expected to run from 0
                    // to 100.
                    localHolder.chapterProgressBar.max = 100
                    localHolder.chapterProgressBar.isIndeterminate = false
                    localHolder.setAlpha(1f)

                    // Only ordinals 0 and 1 change the storage icon below; any other value keeps
                    // the drawable already shown.
                    val storageType = enumOrdinal(chapter.storage)
                    val storageIcon = localHolder.storageIcon

                    // 0: device storage, 1: external storage
                    when (storageType) {
                        0 ->
                            storageIcon.setImageDrawable(ResourcesCompat.getDrawable(
                                localHolder.storageIcon.context.resources, R.drawable.smartphone_chapter_icon, null
                            ))

                        1 ->
                            storageIcon.setImageDrawable(ResourcesCompat.getDrawable(
                                localHolder.storageIcon.context.resources, R.drawable.sd_card_chapter_icon, null
                            ))
                    }

                    setProgressCompat(localHolder.chapterProgressBar, chapter.downloadProgress, true)
                }
            }

            1 -> {
                val fragment: ChaptersFragment? = holder as ChaptersFragment?
                if (fragment!!.binding != null) {
                    fragment.hideManagementPanel(false)

                    setText(fragment.binding.chaptersCardName, chapter.name)

                    val pagesFrom = ApplicationSettingsManager.settings.getInt(
                        "skip_pages_begin", 0
                    )

                    val pagesTo = ApplicationSettingsManager.settings.getInt(
                        "skip_pages_end", 0
                    )

                    // Skip settings trim the count only when the chapter has more pages than both
                    // together. Example: 20 pages, begin 2, end 3, lastPageOpened 5: oneAdd 1,
                    // pagesFromAdd 6, pagesDiff 5, pagesAll 15, pagesDone min(6 - 2, 15) = 4,
                    // shown as 4/15 (26%). With 4 pages nothing is trimmed: pagesAll 4 and
                    // pagesDone min(6, 4) = 4.
                    val oneAdd = if (chapter.lastPageOpened - pagesFrom > 0) 1 else 0
                    val pagesFromAdd = chapter.lastPageOpened + oneAdd
                    val pagesDiff = pagesFrom + pagesTo
                    val pagesAll = chapter.pages - if (chapter.pages > pagesDiff) pagesDiff else 0

                    val pagesDone = Math.min(pagesFromAdd - if (chapter.pages > pagesDiff) pagesFrom else 0, pagesAll)
                    // Single-page chapters show lastPageOpened over lastPageLength as a
                    // percentage. With lastPageLength 0, a positive lastPageOpened gives infinity,
                    // which Math.round turns into Int.MAX_VALUE and the cap turns into 100, while
                    // 0 over 0 gives NaN, which rounds to 0.
                    if (chapter.pages == 1) {
                        var percProgress = Math.round(chapter.lastPageOpened.toFloat() / chapter.lastPageLength * 100f)

                        if (percProgress > 100) percProgress = 100
                        setText(fragment.binding.chaptersCardProgress, "$percProgress%")
                    } else {
                        // A negative pagesDone is shown as 0, and max(pagesAll, 1) keeps the
                        // integer percentage from dividing by zero.
                        setText(fragment.binding.chaptersCardProgress, "${Math.max(pagesDone, 0)}/$pagesAll (${Math.max(pagesDone, 0) * 100 / Math.max(pagesAll, 1)}%)")
                    }

                    fragment.binding.chaptersCardBigIcon.setImageBitmap(chapter.icon)
                }
            }

            else -> (holder as HomeFragment).setChapterInfo(chapter, true)
        }
    }

    fun onUpdateFailed(chapter: ImprovedChapterInfo) {
        when (type) {
            0 -> {
                val localHolder: ChaptersAdapter.ViewHolder = holder as ChaptersAdapter.ViewHolder
                // Marks the row failed but still makes it available again and redraws it;
                // setInfoOnCard writes "??/??" only when chapter.isInError is set.
                localHolder.failure = true
                localHolder.setAvailableStatus()

                ChaptersAdapter.ViewHolder.setInfoOnCard(localHolder, chapter, true)
            }

            1 -> {
                val fragment: ChaptersFragment? = holder as ChaptersFragment?
                if (fragment!!.binding != null) {
                    fragment.hideManagementPanel(false)

                    setText(fragment.binding.chaptersCardProgress, "??/?? (???%)")
                }
            }

            else -> {
                val fragment: HomeFragment? = holder as HomeFragment?
                fragment!!.setChapterInfo(chapter, true)
            }
        }
    }
}
