/*
 * Deletes the given list through the activity's folder manager: classId 0 deletes chapters and any
 * other value deletes titles. The MainOperationsListener passed along gets classId 1 or 2, which
 * selects the matching per-row and completion UI updates.
 */
package dev.renronex.redm.activities.main

import dev.renronex.redm.adapters.TitlesAdapter

class DeleteRunnable(private val activity: MainActivity, private val list: ArrayList<*>, private val classId: Int) : Runnable
{
    override fun run()
    {
        when (this.classId)
        {
            0 ->
            {
                activity.fManager.deleteChapter(
                    list,
                    MainOperationsListener(activity, 1)
                )
            }

            else ->
            {
                // Title selection is cleared before the deletion is handed off.
                TitlesAdapter.selectedItems.clear()
                activity.fManager.deleteTitle(
                    list,
                    MainOperationsListener(activity, 2)
                )
            }
        }
    }

}
