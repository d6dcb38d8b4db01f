/*
 * Handles clicks on home screen controls, with the type given at construction picking the action.
 * Types 0 and 1 reopen the last saved title, and type 1 then also reopens its last chapter. Type 2
 * passes 1 to the fragment's setInstruction, and every other type passes 0.
 */
package dev.renronex.redm.activities.main.fragments.home

import android.view.View
import dev.renronex.redm.activities.main.MainActivity
import dev.renronex.redm.preferences.ApplicationSettingsManager

class HomeFragmentClickListener(private val fragment: HomeFragment, private val type: Int) : View.OnClickListener {
    override fun onClick(view: View?) {
        when (type) {
            0 -> {
                val mainAct = fragment.requireActivity() as MainActivity
                // If no title number was saved, the default -1 reaches openTitle unchanged.
                mainAct.openTitle(ApplicationSettingsManager.positionSettings.getInt("last_title_num", -1))
            }
            1 -> {
                val mainAct = fragment.requireActivity() as MainActivity
                mainAct.openTitle(ApplicationSettingsManager.positionSettings.getInt("last_title_num", -1))
                mainAct.openChapter(ApplicationSettingsManager.positionSettings.getInt("last_chapter_num", -1))
            }
            2 -> {
                fragment.setInstruction(1)
            }
            else -> {
                fragment.setInstruction(0)
            }
        }
    }
}
