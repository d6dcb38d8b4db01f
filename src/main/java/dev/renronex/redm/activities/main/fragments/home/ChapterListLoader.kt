/*
 * Runnable that fills a chapter list for one title, then updates a HomeFragment's last-chapter
 * card on the main thread. If the index falls outside the loaded list, the card is hidden and an
 * unavailable message is shown instead. Otherwise the chapter gets the fragment's listener,
 * becomes fragment.chapter, is rendered by HomeFragmentRunnable and is asked to update if it is
 * not yet post-created.
 */
package dev.renronex.redm.activities.main.fragments.home

import android.view.View
import dev.renronex.redm.R
import dev.renronex.redm.helpers.AsyncExecutor
import dev.renronex.redm.manager.ImprovedFolderManager
import dev.renronex.redm.manager.models.ImprovedChapterInfo
import java.util.concurrent.CopyOnWriteArrayList

/** Loads the chapter list of a title that is not the selected one, then shows the last chapter on the home card. */
class ChapterListLoader(
    private val list: CopyOnWriteArrayList<ImprovedChapterInfo>, private val titleIndex: Int,
    private val chapterIndex: Int, private val fragment: HomeFragment, private val type: Int
) : Runnable {
    override fun run() {
        ImprovedChapterInfo.generate(list, ImprovedFolderManager.titles[titleIndex])
        AsyncExecutor.executeOnMainThread {
            if (chapterIndex < 0 || chapterIndex >= list.size) {
                fragment.binding.lastChapter.root.visibility = View.GONE
                fragment.binding.andTitle.setText(R.string.ttl_latest_title_info_chapter_unavailable)
            } else {
                val chapter = list[chapterIndex]
                // The contains check keeps repeated loads from adding the same listener twice.
                if (!chapter.updateListeners.contains(fragment.chapterListener)) chapter.updateListeners.add(fragment.chapterListener)
                fragment.chapter = chapter
                HomeFragmentRunnable(fragment, chapter, type).run()
                if (!chapter.isPostCreated) chapter.update()
            }
        }
    }
}

/** One hint of the home carousel. */
class HomeInstruction(@JvmField val icon: android.graphics.drawable.Drawable, @JvmField val showBadge: Boolean = false)
