/*
 * Starts the update flow on the shared UpdateState.manager with the given update info and result
 * launcher, whichever button was pressed; a null manager means nothing happens.
 */
package dev.renronex.redm.helpers

import android.content.DialogInterface
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.IntentSenderRequest
import com.google.android.play.core.appupdate.AppUpdateInfo
import com.google.android.play.core.appupdate.AppUpdateOptions
import com.google.android.play.core.install.model.AppUpdateType
import dev.renronex.redm.activities.main.MainActivity

/**
 * "Update" button of the update dialogs: tier 0 starts the flexible flow, tiers 1 and 2 the
 * immediate one.
 */
class UpdateButtonListener(
    private val info: AppUpdateInfo,
    private val launcher: ActivityResultLauncher<IntentSenderRequest>,
    private val activity: MainActivity,
    private val tier: Int,
) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        // Only tier 0 chooses the flexible flow; every other value, including negative ones,
        // chooses the immediate flow.
        val type = if (tier == 0) AppUpdateType.FLEXIBLE else AppUpdateType.IMMEDIATE
        UpdateState.manager?.startUpdateFlowForResult(info, launcher, AppUpdateOptions.newBuilder(type).build())
    }
}
