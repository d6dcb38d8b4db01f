/*
 * Reacts to a chapter download starting or failing, and classId chooses what is updated. With 0
 * nothing happens on start, but a failure removes the row at chapterIndex from the MainActivity
 * chapter list. With 1, start inserts that row and failure removes it. Any other value treats obj
 * as an InternetChaptersAdapter row and toggles its download button, progress bar and badge. obj
 * must match classId, because each branch casts it without a check and a wrong pairing throws
 * ClassCastException.
 */
package dev.renronex.redm.activities.main

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import dev.renronex.redm.R
import dev.renronex.redm.adapters.InternetChaptersAdapter
import dev.renronex.redm.helpers.setProgressCompat

class ChapterProgressListener(@JvmField val classId: Int, @JvmField val obj: Any)
{
    fun onStart(chapterIndex: Int)
    {
        when (this.classId)
        {
            0 -> {}

            1 ->
            {
                (this.obj as MainActivity).run {
                    // The first lookup skips the update when the chapter list is not in the
                    // current layout; adapter!! still requires an adapter once the view exists.
                    if (findViewById<View?>(R.id.chapters_rv) != null)
                        findViewById<RecyclerView>(R.id.chapters_rv).adapter!!.notifyItemInserted(chapterIndex)
                }
            }

            else -> (this.obj as InternetChaptersAdapter.ViewHolder).run {
                chapterDownload.visibility = View.GONE
                chapterProgressPerc.isIndeterminate = true
                // The badge fades and shrinks to half size over 110 ms. The end listener then
                // hides it and resets alpha and scale to 1, so a later reveal starts from full
                // size and opacity.
                chapterBadge.animate().apply {
                    alpha(0f)
                    scaleX(0.5f)
                    scaleY(0.5f)
                    duration = 110L
                    setListener(
                        object : android.animation.AnimatorListenerAdapter() {
                            override fun onAnimationEnd(animation: android.animation.Animator) {
                                chapterBadge.visibility = View.GONE
                                chapterBadge.alpha = 1f
                                chapterBadge.scaleX = 1f
                                chapterBadge.scaleY = 1f
                            }
                        }
                    )
                    start()
                }
            }
        }
    }

    fun onFailed(chapterIndex: Int)
    {
        when (this.classId)
        {
            0 ->
            {
                ((this.obj as MainActivity).run {
                    if (findViewById<View?>(R.id.chapters_rv) != null)
                        findViewById<RecyclerView>(R.id.chapters_rv).adapter!!.notifyItemRemoved(chapterIndex)
                })
            }

            1 ->
            {
                (this.obj as MainActivity).run {
                    if (findViewById<View?>(R.id.chapters_rv) != null)
                        findViewById<RecyclerView>(R.id.chapters_rv).adapter!!.notifyItemRemoved(chapterIndex)
                }
            }

            else -> (this.obj as InternetChaptersAdapter.ViewHolder).run {
                // Failure sets the bar back to determinate at 0 and shows the download button
                // again, undoing the button and bar changes made in onStart.
                chapterProgressPerc.isIndeterminate = false
                setProgressCompat(chapterProgressPerc, 0, true)
                chapterDownload.visibility = View.VISIBLE
            }
        }
    }
}
