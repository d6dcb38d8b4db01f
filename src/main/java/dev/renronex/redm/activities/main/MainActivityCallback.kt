/*
 * Handles three kinds of callback for the main activity: the result of the in-app update flow,
 * window inset changes, and parsed data that leads to a deletion step. The id passed at
 * construction picks the branch in onApplyWindowInsets and onParsed, so each instance keeps one
 * fixed role. onActivityResult ignores the id and branches only on the result code. The branches
 * read and change state held elsewhere: the activity's isBigInterface flag and toolbar binding,
 * the shared UpdateState.manager, and the static ChaptersAdapter.selectedItems.
 */
package dev.renronex.redm.activities.main

import android.app.Activity
import android.os.Parcelable
import android.util.Log
import android.view.Surface
import android.view.View
import android.view.ViewGroup
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback
import androidx.core.view.OnApplyWindowInsetsListener
import androidx.core.view.WindowInsetsCompat
import com.google.android.material.appbar.MaterialToolbar
import com.google.android.material.progressindicator.LinearProgressIndicator
import com.google.android.material.snackbar.Snackbar
import dev.renronex.redm.R
import dev.renronex.redm.adapters.ChaptersAdapter
import dev.renronex.redm.helpers.InstallStateUpdateListener
import dev.renronex.redm.helpers.UpdateState
import dev.renronex.redm.helpers.UiHelper.makeWithIcon
import dev.renronex.redm.helpers.Util

/**
 * The id never changes after construction, so each call on one instance takes the same branch.
 */
class MainActivityCallback(
    private val activity: MainActivity,
    private val id: Int
) : ActivityResultCallback<ActivityResult>,
    OnApplyWindowInsetsListener {
    override fun onActivityResult(result: ActivityResult) {
        // RESULT_CANCELED is only logged, and code 1 shows a failure snackbar. Every other code,
        // RESULT_OK included, shows a progress snackbar and waits for install progress.
        when (result.resultCode) {
            Activity.RESULT_CANCELED -> {
                Log.w("In-app updates", "User cancel flexible update")
            }
            // in-app update failed
            1 -> {
                val snackbar: Snackbar = makeWithIcon(
                    activity, activity.findViewById(R.id.main_activity_view),
                    R.string.msg_update_failed, Snackbar.LENGTH_LONG, R.drawable.update_failed_icon)
                snackbar.show()
            }
            else -> {
                val snackbar: Snackbar = makeWithIcon(
                    activity, activity.findViewById(R.id.main_activity_view),
                    R.string.msg_update_download_soon, Snackbar.LENGTH_INDEFINITE, R.drawable.update_downloading_icon)
                // The snackbar layout holds a progress bar. It is set to indeterminate before
                // show, so it animates without a known amount.
                snackbar.view.findViewById<LinearProgressIndicator>(R.id.snackbar_progressbar)
                    .setIndeterminate(true)
                snackbar.show()
                // UpdateState.manager must be set before this result arrives, or the !! throws.
                // The snackbar goes to the listener so it can still be reached after this method
                // returns.
                UpdateState.manager!!.registerListener(
                        InstallStateUpdateListener(snackbar, activity))
            }
        }
    }

    /**
     * Every branch returns the insets it was given unchanged, so they are not consumed here.
     */
    override fun onApplyWindowInsets(v: View, insets: WindowInsetsCompat): WindowInsetsCompat {
        when (id) {
            // With no big interface, each side margin is 15dp plus the system bar inset on that
            // side. At density 2 with a 48px right bar, that gives left 30px and right 78px.
            2 -> {
                if (!activity.isBigInterface) {
                    var systemBarsInsets = insets.getInsets(
                            WindowInsetsCompat.Type.systemBars())
                    systemBarsInsets = Util.fixSystemBarInsets(activity, systemBarsInsets)
                    val displayCutoutInsets = insets.getInsets(
                            WindowInsetsCompat.Type.displayCutout())
                    val params: ViewGroup.MarginLayoutParams
                            = v.layoutParams as ViewGroup.MarginLayoutParams
                    params.leftMargin = Util.convertDPToPixels(activity, 15f).toInt() +
                            systemBarsInsets.left
                    params.rightMargin = Util.convertDPToPixels(activity, 15f).toInt() +
                            systemBarsInsets.right
                    // The cutout inset is added to the right margin only in ROTATION_270.
                    if (Util.getRotation(activity) == Surface.ROTATION_270) {
                        params.rightMargin += displayCutoutInsets.right
                    }
                    // The params are assigned back because only setting layoutParams asks for a
                    // new layout. Changing the fields alone would not.
                    v.layoutParams = params
                }
                return insets
            }
            3 -> {
                var systemBarsInsets = insets.getInsets(
                        WindowInsetsCompat.Type.systemBars())
                systemBarsInsets = Util.fixSystemBarInsets(activity, systemBarsInsets)
                val bottomMargin = systemBarsInsets.bottom
                val rightMargin = systemBarsInsets.right
                val leftMargin = systemBarsInsets.left
                // Top padding is applied only in the big interface. Otherwise the view keeps 0 at
                // the top.
                if (!activity.isBigInterface) {
                    v.setPadding(leftMargin, 0, rightMargin, bottomMargin)
                } else {
                    v.setPadding(leftMargin, systemBarsInsets.top,
                            rightMargin, bottomMargin)
                }
                return insets
            }
            4 -> {
                var systemBarsInsets = insets.getInsets(
                        WindowInsetsCompat.Type.systemBars())
                systemBarsInsets = Util.fixSystemBarInsets(activity, systemBarsInsets)
                // Bottom padding is forced to 0 here. Only the left, top and right system bar
                // insets are applied.
                v.setPadding(systemBarsInsets.left, systemBarsInsets.top, systemBarsInsets.right, 0)
                return insets
            }
            // This branch clears the view's own padding and moves the toolbar through its margins
            // instead. It uses the raw system bar insets without fixSystemBarInsets.
            8 -> {
                val systemBarsInsets = insets.getInsets(
                        WindowInsetsCompat.Type.systemBars())
                val displayCutoutInsets = insets.getInsets(
                        WindowInsetsCompat.Type.displayCutout())
                v.setPadding(0, 0, 0, 0)
                val toolbarView: MaterialToolbar = activity.binding.toolbar
                val params: ViewGroup.MarginLayoutParams
                        = toolbarView.layoutParams as ViewGroup.MarginLayoutParams
                // At rotations 0 and 180 the toolbar gets no side margins. At 90 the left margin
                // takes the cutout inset. At 270 the right margin is bars plus cutout. The top
                // margin is always the status bar height. Other values leave the margins as they
                // were.
                when (Util.getRotation(activity)) {
                    Surface.ROTATION_0 -> {
                        params.leftMargin = 0
                        params.topMargin = systemBarsInsets.top
                        params.rightMargin = 0
                    }
                    Surface.ROTATION_90 -> {
                        params.leftMargin = displayCutoutInsets.left
                        params.topMargin = systemBarsInsets.top
                        params.rightMargin = systemBarsInsets.right
                    }
                    Surface.ROTATION_180 -> {
                        params.leftMargin = 0
                        params.topMargin = systemBarsInsets.top
                        params.rightMargin = 0
                    }
                    Surface.ROTATION_270 -> {
                        params.leftMargin = systemBarsInsets.left
                        params.topMargin = systemBarsInsets.top
                        params.rightMargin = systemBarsInsets.right + displayCutoutInsets.right
                    }
                }
                activity.binding.toolbar.layoutParams = params
                return insets
            }
            else -> {
                var systemBarsInsets = insets.getInsets(
                        WindowInsetsCompat.Type.systemBars())
                systemBarsInsets = Util.fixSystemBarInsets(activity, systemBarsInsets)
                var displayCutoutInsets = insets.getInsets(
                        WindowInsetsCompat.Type.displayCutout())
                // For any other id, horizontal padding is the bar inset plus the cutout inset. A
                // left bar of 0 with an 80px cutout gives 80px of left padding, and top and bottom
                // padding are 0.
                v.setPadding(systemBarsInsets.left + displayCutoutInsets.left,
                        0, systemBarsInsets.right + displayCutoutInsets.right, 0)
                return insets
            }
        }
    }

    /**
     * Work is posted with runOnUiThread so this method can be called from any thread. The runnable
     * runs at once if the caller is already on the UI thread.
     */
    fun onParsed(data: ArrayList<*>) {
        when (id) {
            6 -> {
                // For id 6 the shared chapter selection is cleared before the runnable is queued,
                // so the selection is already empty when DeleteRunnable runs with mode 0.
                ChaptersAdapter.selectedItems.clear()
                activity.runOnUiThread(DeleteRunnable(activity, data, 0))
            }
            else -> {
                activity.runOnUiThread(DeleteRunnable(activity, data, 1))
            }
        }
    }
}
