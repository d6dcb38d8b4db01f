/*
 * Registered on the shared update manager, this reacts to each install status. While the update
 * downloads, it moves the bar inside the snackbar it was given. On a finished download, a failure
 * or a cancel, it dismisses that snackbar, unregisters itself from UpdateState.manager and shows a
 * new icon snackbar on the main activity view.
 */
package dev.renronex.redm.helpers

import android.view.View
import dev.renronex.redm.helpers.UiHelper.makeWithIcon
import com.google.android.material.progressindicator.LinearProgressIndicator
import com.google.android.material.snackbar.Snackbar
import com.google.android.play.core.install.InstallState
import com.google.android.play.core.install.InstallStateUpdatedListener
import com.google.android.play.core.install.model.InstallStatus
import dev.renronex.redm.R
import dev.renronex.redm.activities.main.MainActivity

/**
 * Follows a flexible update: the download progress goes into the snackbar's bar, a downloaded
 * update offers "install", a failed one shows the failure.
 */
class InstallStateUpdateListener(private val snackbar: Snackbar, private val activity: MainActivity) :
    InstallStateUpdatedListener {
    override fun onStateUpdate(state: InstallState) {
        when (state.installStatus()) {
            InstallStatus.DOWNLOADING -> {
                // The snackbar must come from UiHelper.makeWithIcon, which inflates this bar. Any
                // other snackbar gives null here, and the next line would throw.
                val bar = snackbar.view.findViewById<LinearProgressIndicator>(R.id.snackbar_progressbar)
                // A total of 0 means the size isn't known yet; skipping it avoids dividing by zero
                // and leaves the bar indeterminate. Multiplying by 100 before dividing, in Long,
                // keeps the percentage exact: 3,000,000 of 12,000,000 bytes gives 25.
                if (state.totalBytesToDownload() > 0) {
                    bar.isIndeterminate = false
                    bar.setProgressCompat((state.bytesDownloaded() * 100 / state.totalBytesToDownload()).toInt(), true)
                }
            }
            InstallStatus.DOWNLOADED -> {
                // Set before the install offer is shown, so other code reading UpdateState can
                // tell that a download is waiting.
                UpdateState.updateDownloaded = true
                snackbar.dismiss()
                // Unregistering stops later status events from touching the dismissed snackbar.
                UpdateState.manager?.unregisterListener(this)
                // LENGTH_INDEFINITE keeps the offer on screen until the user acts; the action asks
                // the manager to complete the update.
                makeWithIcon(activity, activity.findViewById(R.id.main_activity_view), R.string.msg_update_downloaded, Snackbar.LENGTH_INDEFINITE, R.drawable.update_downloading_icon)
                    .setAction(activity.getText(R.string.act_update_install)) { _: View? -> UpdateState.manager?.completeUpdate() }
                    .show()
            }
            // A cancel is treated like a failure, with the same message.
            InstallStatus.FAILED, InstallStatus.CANCELED -> {
                snackbar.dismiss()
                UpdateState.manager?.unregisterListener(this)
                makeWithIcon(activity, activity.findViewById(R.id.main_activity_view), R.string.msg_update_failed, Snackbar.LENGTH_LONG, R.drawable.update_failed_icon).show()
            }
            else -> {}
        }
    }
}
