/*
 * Applies one chapter-update event to one listener's view when run. ImprovedChapterInfo.update
 * posts these runnables to the main thread with codes 0 and 1. Depending on the code and the
 * listener kind, it either redraws a chapter list row, the chapters fragment's panel and card, or
 * the home fragment's last-chapter card, or it hands the chapter back through onUpdated or
 * onUpdateFailed. It reads the chapter's fields and the app settings but never changes the chapter
 * itself.
 */
package dev.renronex.redm.manager.models

import dev.renronex.redm.R
import dev.renronex.redm.activities.main.fragments.chapters.ChaptersFragment
import dev.renronex.redm.activities.main.fragments.home.HomeFragment
import dev.renronex.redm.adapters.ChaptersAdapter
import dev.renronex.redm.adapters.ChapterUpdateListener
import dev.renronex.redm.preferences.ApplicationSettingsManager
import dev.renronex.redm.helpers.setColorizedIcon
import dev.renronex.redm.helpers.setText

/**
 * Each instance carries one event for one listener, so a chapter with several listeners needs one
 * runnable per listener.
 */
class ChapterUpdateRunnable(
    private val info: ImprovedChapterInfo,
    private val listener: ChapterUpdateListener,
    private val classId: Int
): Runnable {

    /**
     * classId picks the event: 0 is update starting, 1, 2 and 4 are passed straight to onUpdated,
     * 5 is update finished, and any other value is a failure. listener.type picks the view
     * kind: 0 is an adapter row, 1 is the chapters fragment, and anything else is the home
     * fragment.
     */
    override fun run() {
        when (classId) {
            // Update is starting: show the pending state on the listener's view
            0 -> when (listener.type) {
                0 -> {
                    // The cast relies on listener.type 0 being paired with an adapter ViewHolder;
                    // a mismatch throws ClassCastException on the main thread.
                    val holder = listener.holder as ChaptersAdapter.ViewHolder
                    // Before postCreate has run, the chapter has no type or icon yet, so only a
                    // loading message is shown.
                    if (info.isPostCreated) {
                        holder.setUnavailableStatus(R.string.msg_updating)
                        val cardImgRef = holder.chapterIcon
                        // The stored icon is used unless it is null or the remove_chapters_icons
                        // setting is on. Otherwise a placeholder picked by chapter type is tinted
                        // with the divider colour, and a type outside 1 to 5 leaves the current
                        // image untouched.
                        if (info.icon != null && !ApplicationSettingsManager.settings.getBoolean("remove_chapters_icons", false)) {
                            cardImgRef.setImageBitmap(info.icon)
                        } else {
                            when (info.type) {
                                1 -> setColorizedIcon(cardImgRef, R.drawable.unknown_chapter_small_icon, R.color.divider_color)
                                2 -> setColorizedIcon(cardImgRef, R.drawable.text_small_icon, R.color.divider_color)
                                3 -> setColorizedIcon(cardImgRef, R.drawable.manga_small_icon, R.color.divider_color)
                                4 -> setColorizedIcon(cardImgRef, R.drawable.multi_type_small_icon, R.color.divider_color)
                                5 -> setColorizedIcon(cardImgRef, R.drawable.pdf_chapter_small_icon, R.color.divider_color)
                            }
                        }
                    } else {
                        holder.setUnavailableStatus(R.string.msg_loading)
                    }
                }
                1 -> {
                    val fragment = listener.holder as ChaptersFragment
                    // The panel is touched only while the fragment's binding is non-null.
                    if (fragment.binding != null) {
                        fragment.hideManagementPanel(true)
                    }
                }
                else -> if (info.isPostCreated) {
                    // The home card changes only once postCreate has run: its progress bar becomes
                    // indeterminate and its label reads the updating message.
                    val fragment = listener.holder as HomeFragment
                    fragment.binding
                        .lastChapter
                        .chapterProgressPerc
                        .isIndeterminate = true
                    fragment.binding
                        .lastChapter
                        .chapterProgress
                        .text = fragment.binding
                        .lastTitle
                        .root
                        .context.getString(R.string.msg_updating)
                }
            }
            1, 2, 4 -> listener.onUpdated(info)
            // Update finished: refresh the listener's view with the new data
            5 -> when (listener.type) {
                0 -> {
                    val holder = listener.holder as ChaptersAdapter.ViewHolder
                    // The failure flag is cleared before the row is redrawn as available.
                    holder.failure = false
                    holder.setAvailableStatus()
                    ChaptersAdapter.ViewHolder.setInfoOnCard(holder, info, true)
                }
                1 -> {
                    val fragment = listener.holder as ChaptersFragment
                    val binding = fragment.binding
                    if (binding != null) {
                        fragment.hideManagementPanel(false)
                        setText(binding.chaptersCardName, info.name)
                        // Progress leaves out skipped pages at both ends. Example: pages 10,
                        // skipBegin 2, skipEnd 1 and lastPageOpened 5 give current 6, total 7 and
                        // progress min(6 - 2, 7) = 4, shown as 4/7 (57%).
                        val skipBegin = ApplicationSettingsManager.settings.getInt("skip_pages_begin", 0)
                        val skipEnd = ApplicationSettingsManager.settings.getInt("skip_pages_end", 0)
                        val lastPageOpened = info.lastPageOpened
                        val current = lastPageOpened + (if (lastPageOpened - skipBegin > 0) 1 else 0)
                        val pages = info.pages
                        val skipped = skipEnd + skipBegin
                        // When the chapter has no more pages than the skip settings cover, for
                        // instance 3 pages with 2 + 1 skipped, nothing is subtracted and total
                        // stays 3.
                        val total = pages - (if (pages <= skipped) 0 else skipped)
                        val progress = Math.min(current - (if (pages <= skipped) 0 else skipBegin), total)
                        if (info.pages == 1) {
                            // Single page chapters show the scroll position instead
                            val percent = Math.round(info.lastPageScrolledUntil.toFloat() / info.lastPageLength * 100.0f)
                            setText(binding.chaptersCardProgress, "${if (percent <= 100) percent else 100}%")
                        } else {
                            setText(
                                binding.chaptersCardProgress,
                                "${Math.max(progress, 0)}/$total (${Math.max(progress, 0) * 100 / Math.max(total, 1)}%)"
                            )
                        }
                        binding.chaptersCardBigIcon.setImageBitmap(info.icon)
                    }
                }
                else -> (listener.holder as HomeFragment).setChapterInfo(info, true)
            }
            else -> listener.onUpdateFailed(info)
        }
    }

}
