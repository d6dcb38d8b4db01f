/*
 * Serves as both an inset listener and an accessibility command, with the stored state choosing
 * what each does. The activity is typed Any and cast differently in each method: to MainActivity
 * for the snackbar margin, and to SideSheetBehavior when the command runs.
 */
package dev.renronex.redm.activities.main

import android.view.View
import android.view.ViewGroup
import androidx.core.view.OnApplyWindowInsetsListener
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.accessibility.AccessibilityViewCommand
import com.google.android.material.sidesheet.SideSheetBehavior
import dev.renronex.redm.helpers.Util

class MainActivityCommand(val state: Int, val activity: Any) :
    AccessibilityViewCommand, OnApplyWindowInsetsListener {
    override fun onApplyWindowInsets(v: View, insets: WindowInsetsCompat): WindowInsetsCompat {
        val activity: MainActivity = this.activity as MainActivity
        val systemBarsInsets = insets.getInsets(WindowInsetsCompat.Type.systemBars())
        // activity.snackbar must exist when insets arrive, or the !! throws.
        val params: ViewGroup.MarginLayoutParams
                = activity.snackbar!!.view.layoutParams as ViewGroup.MarginLayoutParams
        // When state is 8, the bottom bar inset is added to the 10dp margin. With a 48px bar at
        // density 2, that gives 68px. Any other state uses 10dp alone.
        params.bottomMargin = if (state == 8) {
                    systemBarsInsets.bottom + Util.convertDPToPixels(activity, 10f).toInt()
                } else {
                    Util.convertDPToPixels(activity, 10f).toInt()
                }
        activity.snackbar!!.view.layoutParams = params
        return insets
    }

    override fun perform(view: View, arguments: AccessibilityViewCommand.CommandArguments?): Boolean {
        val sideSheetBehavior: SideSheetBehavior<*> = activity as SideSheetBehavior<*>
        when (state) {
            // dragging and settling states
            1, 2 -> {
                // States 1 and 2 are rejected with an exception rather than passed to setState.
                throw IllegalArgumentException((if (state == 1) {
                    "STATE_DRAGGING"
                } else {
                    "STATE_SETTLING"
                }) + " should not be set externally.")
            }
            else -> {
                sideSheetBehavior.setState(state)
            }
        }
        // Returns true after every state it accepts.
        return true
    }
}
