/*
 * Turns progress callbacks from folder-manager operations into MainActivity list updates and
 * snackbars. classId 1 (chapter deletion) and 2 (title deletion) mark each row as deleting, remove
 * it when done and show a success snackbar at the end. Other values follow chapter unpacking,
 * inserting each new row and refreshing its chapter info. onSuccess and onFail ignore classId and
 * report title creation. Every snackbar is stored in owner.snackbar, followed by
 * updateOnApplyInsetsForSnackbar and then show; chapterUnpackMode and chapterUnpackSkip on the
 * activity carry skip state from onOneSkipped to onAllCompleted.
 */
package dev.renronex.redm.activities.main

import android.os.Bundle
import android.util.Log
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.snackbar.Snackbar
import dev.renronex.redm.R
import dev.renronex.redm.adapters.ChaptersAdapter
import dev.renronex.redm.adapters.TitlesAdapter
import dev.renronex.redm.manager.ImprovedFolderManager
import dev.renronex.redm.manager.listeners.MultiOperationsListener
import dev.renronex.redm.manager.listeners.OperationResultListener
import dev.renronex.redm.manager.models.ImprovedChapterInfo
import dev.renronex.redm.helpers.UiHelper.makeWithIcon

class MainOperationsListener(val owner: MainActivity, private val classId: Int) :
    MultiOperationsListener,
    OperationResultListener
{
    override fun onAllCompleted()
    {
        when (this.classId)
        {
            1 ->
            {
                owner.snackbar = makeWithIcon(
                    owner,
                    owner.findViewById(R.id.main_activity_view),
                    R.string.msg_delete_chapters_success,
                    Snackbar.LENGTH_SHORT,
                    R.drawable.success_icon_filled
                )
                owner.updateOnApplyInsetsForSnackbar()
                owner.snackbar!!.show()
            }

            2 ->
            {
                owner.snackbar = makeWithIcon(
                    owner,
                    owner.findViewById(R.id.main_activity_view),
                    R.string.msg_delete_titles_success,
                    Snackbar.LENGTH_SHORT,
                    R.drawable.success_icon_filled
                )
                owner.updateOnApplyInsetsForSnackbar()
                owner.snackbar!!.show()
            }

            else ->
            {
                // Mode 2 batches skip reports: onOneSkipped only sets chapterUnpackSkip, and here
                // a single summary snackbar appears if any chapter was skipped. The mode then
                // returns to 1 and the flag is cleared, so the next operation starts fresh. Other
                // modes do nothing at completion.
                if (owner.chapterUnpackMode == 2)
                {
                    if (owner.chapterUnpackSkip)
                    {
                        owner.snackbar = makeWithIcon(
                            owner,
                            owner.findViewById(R.id.main_activity_view),
                            R.string.err_chapters_skip,
                            Snackbar.LENGTH_SHORT,
                            R.drawable.skip_icon
                        )
                        owner.updateOnApplyInsetsForSnackbar()
                        owner.snackbar!!.show()
                    }
                    owner.chapterUnpackMode = 1
                    owner.chapterUnpackSkip = false
                }
            }
        }
    }

    override fun onOneBegin(i: Int, bundle: Bundle?)
    {
        // For unpacking (classId other than 1 or 2), each begun item inserts a new chapter row at
        // i in chapters_rv.
        when (this.classId)
        {
            // Only a row currently bound to a view holder is marked; a position off screen yields
            // null and is skipped. The cast assumes the chapters adapter.
            1 ->
            {
                (owner.findViewById<RecyclerView?>(R.id.chapters_rv))?.let { rv ->
                    rv.findViewHolderForAdapterPosition(i)?.let {
                        (it as ChaptersAdapter.ViewHolder).setUnavailableStatus(R.string.msg_deleting)
                    }
                }
            }

            2 ->
            {
                (owner.findViewById<RecyclerView?>(R.id.titles_rv))?.let { rv ->
                    rv.findViewHolderForAdapterPosition(i)?.let {
                        (it as TitlesAdapter.ViewHolder).setUnavailableStatus(R.string.msg_deleting)
                    }
                }
            }

            else -> owner.findViewById<RecyclerView>(R.id.chapters_rv).adapter!!.notifyItemInserted(i)
        }
    }

    override fun onOneCompleted(i: Int)
    {
        // For unpacking, completion calls update() on the entry at index i of
        // ImprovedFolderManager.chapters, cast to ImprovedChapterInfo.
        when (this.classId)
        {
            1 -> owner.run {
                if (findViewById<View?>(R.id.chapters_rv) != null)
                {
                    // After row i is removed, the change notice for range (i, 1) rebinds the item
                    // that slid into position i. For example, deleting row 3 of 5 removes it, and
                    // the former row 4, now at 3, is rebound.
                    findViewById<RecyclerView>(R.id.chapters_rv).adapter!!.notifyItemRemoved(i)
                    findViewById<RecyclerView>(R.id.chapters_rv).adapter!!.notifyItemRangeChanged(
                        i,
                        1
                    )
                }
            }

            2 -> owner.run {
                if (findViewById<View?>(R.id.titles_rv) != null)
                {
                    findViewById<RecyclerView>(R.id.titles_rv).adapter!!.notifyItemRemoved(i)
                    findViewById<RecyclerView>(R.id.titles_rv).adapter!!.notifyItemRangeChanged(
                        i,
                        1
                    )
                }
            }

            else -> (ImprovedFolderManager.chapters[i] as ImprovedChapterInfo).update()
        }
    }

    override fun onOneFailed(i: Int, t: Exception)
    {
        // A failed item is only logged, for every classId; no row or snackbar changes.
        Log.e("Parser", "Fail", t)
    }

    fun onOneSkipped()
    {
        // Mode 1 reports each skip at once; any other mode only records it for onAllCompleted to
        // summarise.
        if (owner.chapterUnpackMode == 1)
        {
            owner.snackbar = makeWithIcon(
                owner,
                owner.findViewById(R.id.main_activity_view),
                R.string.err_chapter_skip,
                Snackbar.LENGTH_SHORT,
                R.drawable.skip_icon
            )
            owner.updateOnApplyInsetsForSnackbar()
            owner.snackbar!!.show()
        } else owner.chapterUnpackSkip = true
    }

    override fun onSuccess()
    {
        owner.snackbar = makeWithIcon(
            owner,
            owner.findViewById<View>(R.id.main_activity_view),
            R.string.succ_title_created,
            Snackbar.LENGTH_SHORT,
            R.drawable.success_icon_filled
        )
        owner.updateOnApplyInsetsForSnackbar()
        owner.snackbar!!.show()
        // The new title is expected at the end of ImprovedFolderManager.titles, so its row is
        // inserted at size - 1, and only while the titles screen is shown. For example, with 5
        // titles after creation, position 4 is inserted.
        if (owner.navigationController.currentDestination!!.id == R.id.nav_titles)
        {
            owner.findViewById<RecyclerView>(R.id.titles_rv).adapter!!
                .notifyItemInserted(ImprovedFolderManager.titles.size - 1)
        }
    }

    override fun onFail(e: Exception)
    {
        owner.snackbar = makeWithIcon(
            owner,
            owner.findViewById(R.id.main_activity_view),
            R.string.err_title_create,
            Snackbar.LENGTH_SHORT,
            R.drawable.error_icon_filled
        )
        owner.updateOnApplyInsetsForSnackbar()
        owner.snackbar!!.show()
        Log.wtf("Title manager", e)
    }
}
