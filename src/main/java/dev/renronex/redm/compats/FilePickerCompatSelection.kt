/*
 * Handles results from the file picker and from the in-app review request for an activity. By
 * kind, a picked path is parsed to a Uri and copied as a title preview, used as the folder for an
 * XML copy, or loaded as the XML settings file.
 */
package dev.renronex.redm.compats

import dev.renronex.redm.helpers.UiHelper
import android.net.Uri
import android.util.Log
import androidx.appcompat.app.AppCompatActivity
import dev.renronex.redm.activities.settings.SettingsXml
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.android.play.core.review.ReviewInfo
import dev.renronex.filepicker.controller.DialogSelectionListener
import dev.renronex.fullscreendialog.utils.ReviewFlowCompleteListener
import dev.renronex.redm.helpers.AsyncExecutor

class FilePickerCompatSelection(
    private val activity: AppCompatActivity,
    private val kind: Int
) : DialogSelectionListener, OnCompleteListener<ReviewInfo> {

    override fun onSelectedFilePaths(files: Array<out String>) {
        when (kind) {
            0 -> {
                // Only the first selected path is read.
                val imageUri = Uri.parse(files[0])
                AsyncExecutor.execute(CompatTask(activity, 0,
                    imageUri)
                )
            }
            1 -> {
                // The pick is treated as a folder: /sdcard/Backup becomes
                // /sdcard/Backup/rm-config.xml.
                val configUri = Uri.parse("${files[0]}/rm-config.xml")
                SettingsXml.processDataForXMLCopy(activity, configUri)
            }
            else -> {
                val uri = Uri.parse(files[0])
                SettingsXml.setXML(activity, uri)
            }
        }
    }

    override fun onComplete(task: Task<ReviewInfo>) {
        // On success the review flow is launched through UiHelper.manager; on failure busy is
        // cleared here and the error is logged.
        if (task.isSuccessful) {
            val reviewInfo = task.result
            UiHelper.manager!!.launchReviewFlow(
                activity, reviewInfo
            ).addOnCompleteListener(ReviewFlowCompleteListener(10))
        } else {
            UiHelper.busy = false
            Log.e("In-app reviews", "Error: ${task.exception!!.localizedMessage}")
        }
    }

}
