/*
 * Redraws the visible MainActivity list when display settings change. It compares new values with
 * the copies kept in lastSavedPicturesMode and lastSavedSkipPages, then updates those copies. A
 * change of remove_chapters_icons redraws the chapter list only on the chapters screen. A change
 * of either skip-pages count redraws whichever of the chapter or title list is shown. key is never
 * read, so every preference change runs the comparison.
 */
package dev.renronex.redm.activities.main

import android.content.SharedPreferences
import androidx.recyclerview.widget.RecyclerView
import dev.renronex.redm.R
import dev.renronex.redm.preferences.ApplicationSettingsManager

class PreferenceChangeListener(private val activity: MainActivity) : SharedPreferences.OnSharedPreferenceChangeListener
{
    override fun onSharedPreferenceChanged(pref: SharedPreferences?, key: String?)
    {
        if (pref!!.getBoolean("remove_chapters_icons", false) != activity.lastSavedPicturesMode &&
            activity.navigationController.currentDestination!!.id == R.id.nav_chapters
        )
        {
            activity.findViewById<RecyclerView>(R.id.chapters_rv).adapter!!.notifyDataSetChanged()
        }
        // Index 0 of lastSavedSkipPages holds the begin count and index 1 the end count, both
        // defaulting to 0.
        if (pref.getInt("skip_pages_begin", 0) != activity.lastSavedSkipPages[0] ||
            pref.getInt("skip_pages_end", 0) != activity.lastSavedSkipPages[1]
        )
        {
            if (activity.navigationController.currentDestination!!.id == R.id.nav_chapters)
            {
                activity.findViewById<RecyclerView>(R.id.chapters_rv).adapter!!.notifyDataSetChanged()
            } else if (activity.navigationController.currentDestination?.id == R.id.nav_titles)
            {
                activity.findViewById<RecyclerView>(R.id.titles_rv).adapter!!.notifyDataSetChanged()
            } else activity.navigationController.currentDestination!!.id
        }
        // The copies are refreshed on every call, so each change is compared with the values seen
        // on the previous call.
        activity.lastSavedPicturesMode = pref.getBoolean("remove_chapters_icons", false)
        activity.lastSavedSkipPages[0] = ApplicationSettingsManager.settings.getInt("skip_pages_begin", 0)
        activity.lastSavedSkipPages[1] = ApplicationSettingsManager.settings.getInt("skip_pages_end", 0)
    }
}
