/*
 * Shows a snackbar with an icon reporting the outcome of an XML settings file operation. Kind 0
 * uses copy wording and any other kind uses use wording. Failures show an error icon and are also
 * logged.
 */
package dev.renronex.redm.compats

import android.util.Log
import androidx.appcompat.app.AppCompatActivity
import com.google.android.material.snackbar.Snackbar
import dev.renronex.redm.R
import dev.renronex.redm.manager.listeners.OperationResultListener
import dev.renronex.redm.helpers.UiHelper.makeWithIcon

/**
 * The snackbar is anchored on the settings_bg view, so the activity's layout must contain it.
 */
class FilePickerCompatListener(private val activity: AppCompatActivity, private val kind: Int) : OperationResultListener {

        override fun onSuccess() {
            when(kind) {
                0 -> {
                    makeWithIcon(
                        activity,
                        activity.findViewById(R.id.settings_bg),
                        R.string.msg_copy_xml_success,
                        Snackbar.LENGTH_SHORT,
                        R.drawable.success_icon_filled
                    ).show()
                }
                else -> {
                    makeWithIcon(
                        activity,
                        activity.findViewById(R.id.settings_bg),
                        R.string.msg_use_xml_success,
                        Snackbar.LENGTH_SHORT,
                        R.drawable.success_icon_filled
                    ).show()
                }
            }
        }

        override fun onFail(e: Exception) {
            when(kind) {
                0 -> {
                    makeWithIcon(
                        activity,
                        activity.findViewById(R.id.settings_bg),
                        R.string.msg_copy_xml_failed,
                        Snackbar.LENGTH_SHORT,
                        R.drawable.error_icon_filled
                    ).show()
                    // Both failure branches log under the same tag, so the log alone does not tell
                    // a copy from a use.
                    Log.wtf("Create xml file", e)
                }
                else -> {
                    makeWithIcon(
                        activity,
                        activity.findViewById(R.id.settings_bg),
                        R.string.msg_use_xml_failed,
                        Snackbar.LENGTH_SHORT,
                        R.drawable.error_icon_filled
                    ).show()
                    Log.wtf("Create xml file", e)
                }
            }
        }

}
