/*
 * Runs one UI step for the home fragment's last-chapter card, chosen by type. Type 1 shows a
 * loading message, fills in the chapter info and then posts a type-3 step; types 2 and anything
 * above 3 only fill in the info.
 */
package dev.renronex.redm.activities.main.fragments.home

import dev.renronex.redm.R
import dev.renronex.redm.manager.models.ImprovedChapterInfo

class HomeFragmentRunnable(private val fragment: HomeFragment, private val info: ImprovedChapterInfo,
                           private val type: Int) : Runnable {
    constructor(info: ImprovedChapterInfo, fragment: HomeFragment): this(fragment, info, 3)

    override fun run() {
        when (type) {
            // Type 0 is a no-op
            0 -> {
            }
            1 -> {
                fragment.binding.lastChapter.chapterProgress.also {
                    it.text = it.context.getString(R.string.msg_loading)
                }
                fragment.setChapterInfo(info, false)
                // Posting through the progress view queues the indeterminate-bar check to run
                // after the current UI work, instead of running it inline.
                fragment.binding.lastChapter.chapterProgressPerc.post(HomeFragmentRunnable(info, fragment))
            }
            2 -> {
                fragment.setChapterInfo(info, false)
            }
            3 -> {
                // The bar stays in its current mode once the info is post-created.
                if (!info.isPostCreated)
                    fragment.binding.lastChapter.chapterProgressPerc.isIndeterminate = true
            }
            else -> {
                fragment.setChapterInfo(info, false)
            }
        }
    }
}
