/*
 * List adapter whose rows come from one of three sources picked by classId, casting source to the
 * type of that branch. A source of the wrong type makes the calls throw ClassCastException. For
 * classId 0, getView needs source to be an ImprovedFolderManager. Count and rows are read live
 * from the shared titles, the downloader's languages or the dialog's supportedWebsites. Each row
 * reuses the passed view when there is one and inflates the branch's layout otherwise. Item ids
 * are always the positions.
 */
package dev.renronex.redm.manager

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import dev.renronex.redm.activities.main.ui.ChaptersDownloadDialog

import dev.renronex.redm.internet.SupportedWebsite

import dev.renronex.redm.R
import dev.renronex.redm.activities.main.MainActivity
import dev.renronex.redm.activities.main.ui.TitlesFetchDialog
import dev.renronex.redm.internet.ChaptersDownloader

import dev.renronex.redm.internet.hasSessionData
import dev.renronex.redm.manager.ImprovedFolderManager.Companion.titles

/**
 * classId 0 lists the shared titles, 1 lists the languages of the ChaptersDownloader held by a
 * ChaptersDownloadDialog, and any other value lists the supportedWebsites of a TitlesFetchDialog.
 */
class FolderSelectAdapter(private val classId: Int, private val source: Any) : BaseAdapter() {

    override fun getCount(): Int {
        return when (classId) {
            0 -> titles.size
            1 -> ((source as ChaptersDownloadDialog).chaptersDownloader as ChaptersDownloader).languages.size
            else -> ((source as TitlesFetchDialog).supportedWebsites as Array<SupportedWebsite>).size
        }
    }

    /**
     * Only the title branch returns a model object; the other branches hand back the position as
     * an Int.
     */
    override fun getItem(i: Int): Any? {
        return when (classId) {
            0 -> titles[i]
            1 -> i
            else -> i
        }
    }

    override fun getItemId(i: Int): Long {
        return when (classId) {
            0 -> i.toLong()
            1 -> i.toLong()
            else -> i.toLong()
        }
    }

    override fun getView(i: Int, view: View?, parent: ViewGroup): View {
        when (classId) {
            0 -> {
                val manager = source as ImprovedFolderManager
                val v = view ?: manager.inflater.inflate(R.layout.item_title_select_list, parent, false)
                val view1 = v.findViewById<TextView>(R.id.title_name_tv)
                view1.text = titles[i].name
                val view2 = v.findViewById<TextView>(R.id.title_original_name_tv)
                // The constraint is set in both branches because a recycled view may still carry
                // the other case's setting.
                val layoutParams = view1.layoutParams as ConstraintLayout.LayoutParams
                // With an original name, the title's bottom constraint is unset so that a second
                // line can show the original name. Without one, the title is pinned to the parent
                // bottom and the second line is gone.
                if (titles[i].originalName.isNotEmpty()) {
                    layoutParams.bottomToBottom = ConstraintLayout.LayoutParams.UNSET
                    view1.layoutParams = layoutParams
                    view2.text = manager.activity.getString(R.string.ttl_original_name_placeholder, titles[i].originalName)
                    view2.visibility = View.VISIBLE
                } else {
                    layoutParams.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID
                    view1.layoutParams = layoutParams
                    view2.visibility = View.GONE
                }
                return v
            }
            1 -> {
                val downloadDialog = source as ChaptersDownloadDialog
                val v = view ?: LayoutInflater.from((downloadDialog.hostActivity as MainActivity)).inflate(R.layout.item_language_select_list, parent, false)
                val info = (downloadDialog.chaptersDownloader as ChaptersDownloader).languages[i]
                val view1 = v.findViewById<TextView>(R.id.language_name_tv)
                val view2 = v.findViewById<TextView>(R.id.language_message_tv)
                view1.text = info.name
                val chapters = info.chapters
                // The message shows only when the language has chapters; for example, 3 chapters
                // picks the plural form for 3 and formats it with 3.
                view2.visibility = if (chapters > 0) View.VISIBLE else View.GONE
                if (chapters > 0) {
                    view2.text = (downloadDialog.hostActivity as MainActivity).resources.getQuantityString(R.plurals.desc_languages_item, chapters, chapters)
                }
                return v
            }
            else -> {
                val dialog = source as TitlesFetchDialog
                // The dialog's context must be a MainActivity for the inflater and the strings.
                val v = view ?: LayoutInflater.from((dialog.context as MainActivity)).inflate(R.layout.item_website_select_list, parent, false)
                val supportedSite = (dialog.supportedWebsites as Array<SupportedWebsite>)[i]
                val view2 = v.findViewById<TextView>(R.id.website_name_tv)
                val view4 = v.findViewById<TextView>(R.id.website_message_tv)
                view2.text = supportedSite.name
                val needsLogin = supportedSite.needsLogin
                val siteAddress = supportedSite.site
                // When needsLogin is set and no session data exists for siteAddress, the row is dimmed to 0.4
                // alpha and shows a login-required message instead of siteAddress.
                if (needsLogin && !hasSessionData(siteAddress)) {
                    v.alpha = 0.4f
                    view4.text = (dialog.context as MainActivity).getString(R.string.ttl_title_fetch_dialog_website_required_login)
                } else {
                    v.alpha = 1.0f
                    view4.text = siteAddress
                }
                return v
            }
        }
    }

    /**
     * Only classId 2 applies the login test here, the same test getView uses for dimming, so a
     * dimmed website row cannot be picked.
     */
    override fun isEnabled(i: Int): Boolean {
        return when (classId) {
            2 -> {
                val supportedSite = ((source as TitlesFetchDialog).supportedWebsites as Array<SupportedWebsite>)[i]
                (!supportedSite.needsLogin || hasSessionData(supportedSite.site)) && super.isEnabled(i)
            }
            else -> super.isEnabled(i)
        }
    }
}
