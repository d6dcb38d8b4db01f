/*
 * Implements five unrelated callback interfaces in one class, and each callback casts `receiver`
 * and `argument` to the types it needs, so a given instance only works for the callback its
 * arguments were built for. The secondary constructor sets up a jsoup traversal in which `head`
 * collects every element the matcher accepts into the supplied list. The insets callback pads
 * either the download dialog or the reader view. The other callbacks end an animator, show the bug
 * dialog, or turn Play in-app update info into a prompt.
 */
package dev.renronex.redm.activities.main

import android.animation.Animator
import android.util.Log
import android.view.View

import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.IntentSenderRequest
import androidx.appcompat.widget.Toolbar
import androidx.core.os.CancellationSignal.OnCancelListener
import androidx.core.view.OnApplyWindowInsetsListener
import androidx.fragment.app.FragmentManager
import androidx.core.view.WindowInsetsCompat
import dev.renronex.redm.activities.main.ui.ChaptersDownloadDialog

import com.google.android.gms.tasks.OnSuccessListener
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.play.core.appupdate.AppUpdateInfo
import com.google.android.play.core.appupdate.AppUpdateOptions

import dev.renronex.redm.R
import dev.renronex.redm.activities.reader.ReaderActivity
import dev.renronex.redm.activities.settings.fragments.SettingsDeveloperFragment
import dev.renronex.redm.helpers.UpdateButtonListener
import dev.renronex.redm.manager.ImprovedFolderManager
import dev.renronex.redm.views.OnSettingClickedListener

import dev.renronex.redm.helpers.getDrawableIcon
import dev.renronex.redm.helpers.Util

import org.jsoup.nodes.Element
import org.jsoup.nodes.Node
import org.jsoup.select.Elements
import org.jsoup.select.Evaluator
import org.jsoup.select.NodeVisitor

// Shared callback object; `kind` selects which behaviour the insets listener uses.
public class CollectorListener(
    @JvmField public val receiver: Any?,
    @JvmField public val kind: Int,
    @JvmField public val argument: Any?
) : OnCancelListener, OnApplyWindowInsetsListener, OnSettingClickedListener, OnSuccessListener<Any?>, NodeVisitor {

    /**
     * Only the secondary constructor sets this, so `head` throws NullPointerException on an
     * instance made with the primary constructor.
     */
    private var root: Element? = null

    /**
     * The root is kept for matches; kind is fixed at 0, so receiver is the matcher and
     * argument is the output list used by head.
     */
    public constructor(evaluator: Evaluator, root: Element, elements: Elements) : this(evaluator, 0, elements) { this.root = root }

    /**
     * Called as the traversal first enters each node. Text and other non-element nodes are
     * skipped, and matches are appended in the order they are visited.
     */
    override fun head(node: Node, depth: Int) {
        if (node is Element) {
            val el = node

            // The match is judged against the stored root as well as the candidate element. A
            // receiver that is not an Evaluator throws ClassCastException here.
            if ((receiver as Evaluator).matches(root!!, el)) {
                (argument as Elements).add(el)
            }
        }
    }

    override fun onApplyWindowInsets(view: View, insets: WindowInsetsCompat): WindowInsetsCompat {
        when (kind) {
            3 -> {
                val downloadDialog = receiver as ChaptersDownloadDialog

                val systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
                val extras = insets.getInsets(WindowInsetsCompat.Type.displayCutout())

                // Bottom padding comes from the adjusted bar insets, while the side padding below
                // is applied to contentView, combining cutout and adjusted side insets.
                val resized = Util.fixSystemBarInsets(argument as MainActivity, systemBars)
                // This view only gets bottom padding, and its left, top and right are zeroed, so
                // it never pads under the top bar.
                view.setPadding(0, 0, 0, resized.bottom)

                // Side padding adds cutout and adjusted bar insets. For example, a cutout left of
                // 40 and an adjusted left of 24 give 64 pixels on the left.
                downloadDialog.contentView.setPadding(extras.left + resized.left, 0, extras.right + resized.right, 0)

                return insets
            }

            else -> {
                // Every kind other than 3 lands here, so such instances need a ReaderActivity
                // receiver and a Toolbar argument.
                val activity = receiver as ReaderActivity

                val systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
                val extras = insets.getInsets(WindowInsetsCompat.Type.displayCutout())

                // With the toolbar shown, the top padding is only the 10dp margin. With it hidden,
                // the cutout top is added too. Each 10dp value is truncated by toInt, so 27.5
                // pixels becomes 27.
                if ((argument as Toolbar).getVisibility() == View.VISIBLE) {
                    view.setPadding(
                        systemBars.left + Util.convertDPToPixels(activity, 10f).toInt() + extras.left,
                        Util.convertDPToPixels(activity, 10f).toInt(),
                        systemBars.right + Util.convertDPToPixels(activity, 10f).toInt() + extras.right,
                        systemBars.bottom
                    )
                } else {
                    view.setPadding(
                        systemBars.left + Util.convertDPToPixels(activity, 10f).toInt() + extras.left,
                        extras.top + Util.convertDPToPixels(activity, 10f).toInt(),
                        systemBars.right + Util.convertDPToPixels(activity, 10f).toInt() + extras.right,
                        systemBars.bottom
                    )
                }

                // The insets are returned unchanged rather than consumed, so child views still
                // receive them.
                return insets
            }
        }
    }

    /**
     * The argument is used only in the log text. Ending the animator makes it finish at its end
     * values instead of stopping partway.
     */
    override fun onCancel() {
        val operation = argument

        (receiver as Animator).end()

        // The message is written only when FragmentManager verbose logging is on.
        if (FragmentManager.isLoggingEnabled(Log.VERBOSE)) {
            Log.v("FragmentManager", "Animator from operation $operation has been canceled.")
        }
    }

    /**
     * Both IDs must resolve inside the argument view, otherwise setting visibility on the missing
     * view throws.
     */
    override fun onClick() {
        val fragment = receiver as SettingsDeveloperFragment
        val view = argument as View

        // The empty text and the list are toggled before the dialog opens, so it reflects the
        // current contents of `bugs` each time it is clicked.
        if (ImprovedFolderManager.bugs.isEmpty()) {
            view.findViewById<View>(R.id.nothing_text).visibility = View.VISIBLE
            view.findViewById<View>(R.id.bugs_rv).visibility = View.GONE
        }
        else {
            view.findViewById<View>(R.id.nothing_text).visibility = View.GONE
            view.findViewById<View>(R.id.bugs_rv).visibility = View.VISIBLE
        }

        fragment.bugBankDialog.show()
    }

    override fun onSuccess(result: Any?) {
        val info = result as AppUpdateInfo

        // 2 is the Play Core value for an available update. Any other availability ends the
        // callback without logging or UI.
        if (info.updateAvailability() == 2) {
            val activity = receiver as MainActivity
            val appUpdateResultCaller = argument as ActivityResultLauncher<IntentSenderRequest>

            // The priority picks the dialog tier: 0 to 2 give the low tier, 3 and 4 the high tier, 5 the
            // critical tier, and any other value shows nothing.
            when (info.updatePriority()) {

                0, 1, 2 -> {
                    Log.d("In-app updates", "Update with LOW_PRIORITY available!")

                    // Update type 0 is a flexible update. The high and critical tiers ask for type
                    // 1, an immediate update.
                    val ui = info.isUpdateTypeAllowed(AppUpdateOptions.newBuilder(0).build())

                    // When the update cannot run with these options, no dialog is shown.
                    if (ui) {
                        // Because the dialog is not cancelable, tapping outside or pressing back
                        // does not close it. The cancel button has no listener, so it only
                        // dismisses.
                        val alert = MaterialAlertDialogBuilder(activity, R.style.ThemeOverlay_Material3_MaterialAlertDialog_Centered)
                            .setIcon(getDrawableIcon(activity, R.drawable.interface_update_icon))
                            .setTitle(R.string.ttl_update_available_low_dialog)
                            .setMessage(R.string.desc_update_available_low_dialog)
                            .setCancelable(false)
                            .setPositiveButton(R.string.btn_update, UpdateButtonListener(info, appUpdateResultCaller, activity, 0))
                            .setNegativeButton(R.string.btn_cancel, null)

                        alert.show()
                    }
                }

                3, 4 -> {
                    Log.d("In-app updates", "Update with HIGH_PRIORITY available!")

                    val ui = info.isUpdateTypeAllowed(AppUpdateOptions.newBuilder(1).build())

                    if (ui) {
                        val alert = MaterialAlertDialogBuilder(activity, R.style.ThemeOverlay_Material3_MaterialAlertDialog_Centered)
                            .setIcon(getDrawableIcon(activity, R.drawable.warning_icon))
                            .setTitle(R.string.ttl_update_available_high_dialog)
                            .setMessage(R.string.desc_update_available_high_dialog)
                            .setCancelable(false)
                            .setPositiveButton(R.string.btn_update, UpdateButtonListener(info, appUpdateResultCaller, activity, 1))
                            .setNegativeButton(R.string.btn_cancel, null)

                        alert.show()
                    }
                }

                // Critical updates reuse the immediate type from the high tier but get their own
                // icon, text and listener mode.
                5 -> {
                    Log.d("In-app updates", "Update with CRITICAL_PRIORITY available!")

                    val ui = info.isUpdateTypeAllowed(AppUpdateOptions.newBuilder(1).build())

                    if (ui) {
                        val alert = MaterialAlertDialogBuilder(activity, R.style.ThemeOverlay_Material3_MaterialAlertDialog_Centered)
                            .setIcon(getDrawableIcon(activity, R.drawable.security_update_icon))
                            .setTitle(R.string.ttl_update_available_critical_dialog)
                            .setMessage(R.string.desc_update_available_critical_dialog)
                            .setCancelable(false)
                            .setPositiveButton(R.string.btn_update, UpdateButtonListener(info, appUpdateResultCaller, activity, 2))

                        // This dialog has no negative button and cannot be cancelled, so the
                        // update button is the only way to close it.
                        alert.show()
                    }
                }

            }
        }
    }

    /**
     * Collection happens entirely in `head`, so leaving a node needs no work.
     */
    override fun tail(node: Node, depth: Int) {
    }
}
