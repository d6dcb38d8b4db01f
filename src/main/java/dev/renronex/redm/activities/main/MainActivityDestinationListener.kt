/*
 * Reacts to navigation destination changes for one of two activities, chosen by kind. Kind 0 casts
 * the activity to MainActivity and updates the back callback, the FAB, the edit-mode menu item and
 * the app bar depending on whether home is shown. Any other kind casts to SettingsActivity and
 * sets a toolbar navigation icon that follows the layout direction. Pairing a kind with the wrong
 * activity type throws a ClassCastException.
 */
package dev.renronex.redm.activities.main

import android.content.res.Configuration
import android.os.Build
import android.os.Bundle
import android.view.View

import androidx.appcompat.app.AppCompatActivity
import androidx.navigation.NavController
import androidx.navigation.NavDestination

import dev.renronex.redm.R
import dev.renronex.redm.activities.settings.SettingsActivity
import dev.renronex.redm.activities.settings.SettingsActivityNavigationListener

import dev.renronex.redm.helpers.getDrawableIcon

class MainActivityDestinationListener(private val activity: AppCompatActivity, val kind: Int): NavController.OnDestinationChangedListener {
    override fun onDestinationChanged(controller: NavController, destination: NavDestination, arguments: Bundle?) {
        when(kind) {
            0 -> {
                val activity = activity as MainActivity
                val isHome: Boolean = destination.id == R.id.nav_home
                activity.backPressedCallback?.apply {
                    // The callback intercepts back only away from home. On home it is disabled, so
                    // back falls through to the activity's default handling.
                    isEnabled = !isHome
                }
                activity.showFAB(destination.id != R.id.nav_home)
                // The options menu may not exist yet on the first destination change, and then
                // this step is skipped.
                activity.optionsMenu?.let {
                    it.findItem(R.id.action_edit_mode).isVisible = destination.id != R.id.nav_home
                }
                // The bar is re-expanded on every destination change, so each screen starts with
                // it open.
                activity.binding.toolbarAppbarLayout.setExpanded(true, true)
            }
            else -> {
                val activity = activity as SettingsActivity
                val config: Configuration = activity.resources.configuration
                // Layout direction needs API 17. In right-to-left layouts the "next" arrow is used
                // so the icon points toward the start edge.
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && config.layoutDirection == View.LAYOUT_DIRECTION_RTL) {
                    activity.binding.toolbar.navigationIcon = getDrawableIcon(activity, R.drawable.next_icon)
                } else {
                    activity.binding.toolbar.navigationIcon = getDrawableIcon(activity, R.drawable.back_icon)
                }
                // A new navigation listener is set on each destination change, replacing the
                // previous one.
                activity.binding.toolbar.setNavigationOnClickListener(SettingsActivityNavigationListener(activity, 1))
                val isMainFragment: Boolean = destination.id == R.id.MainFragment
                // As in the main activity, back is intercepted everywhere except the settings
                // start fragment.
                activity.backPressedCallback?.apply {
                    isEnabled = !isMainFragment
                }
            }
        }
    }
}
