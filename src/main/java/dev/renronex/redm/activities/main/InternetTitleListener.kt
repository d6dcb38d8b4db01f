/*
 * When a title download starts, classId 0 inserts a row at pos in the MainActivity title list if
 * that list is in the layout. Any other classId treats obj as an InternetTitlesAdapter row, hiding
 * its download button and switching its progress bar to indeterminate; info is never read.
 */
package dev.renronex.redm.activities.main

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import dev.renronex.redm.R
import dev.renronex.redm.adapters.InternetTitlesAdapter
import dev.renronex.redm.internet.models.InternetTitleInfo

class InternetTitleListener(@JvmField val classId: Int, @JvmField val obj: Any)
{
    fun onDownloadStart(info: InternetTitleInfo?, pos: Int)
    {
        when (this.classId)
        {
            0 -> (this.obj as MainActivity).run {
                if (findViewById<View?>(R.id.titles_rv) != null)
                    findViewById<RecyclerView>(R.id.titles_rv).adapter!!.notifyItemInserted(pos)
            }

            else ->
            {
                (this.obj as InternetTitlesAdapter.ViewHolder).run {
                    titleDownload.setVisibility(View.GONE)
                    titleProgressPerc.setIndeterminate(true)
                }
            }
        }
    }
}
