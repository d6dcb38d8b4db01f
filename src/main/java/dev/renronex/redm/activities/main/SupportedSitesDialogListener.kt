/*
 * Opens a documentation web page from a dialog button through an ACTION_VIEW intent. classId 0
 * opens the supported-websites page, and any other value opens the page about websites that need a
 * login. If starting the activity throws, for example when no installed app can handle the link, a
 * snackbar with a terminal icon reports that no browser was found. The snackbar follows the same
 * order as the others: it is stored in activity.snackbar, then updateOnApplyInsetsForSnackbar
 * runs, then it is shown.
 */
package dev.renronex.redm.activities.main

import android.content.DialogInterface
import android.content.Intent
import androidx.core.net.toUri
import com.google.android.material.snackbar.Snackbar
import dev.renronex.redm.R
import dev.renronex.redm.helpers.UiHelper.makeWithIcon

class SupportedSitesDialogListener(private val activity: MainActivity, private val classId: Int) : DialogInterface.OnClickListener
{
    override fun onClick(dialog: DialogInterface, which: Int)
    {
        when (this.classId)
        {
            0 ->
            {
                // startActivity throws ActivityNotFoundException when no app handles the intent.
                // The catch takes any Exception, so any other launch failure also ends in the same
                // snackbar.
                try
                {
                    activity.startActivity(
                        Intent(
                            Intent.ACTION_VIEW,
                            "https://docs.example/projects/redm/supported-websites/".toUri()
                        )
                    )
                } catch (_: Exception)
                {
                    activity.snackbar = makeWithIcon(
                        activity,
                        activity.findViewById(R.id.main_activity_view),
                        R.string.msg_browser_not_found,
                        Snackbar.LENGTH_SHORT,
                        R.drawable.terminal_icon
                    )
                    activity.updateOnApplyInsetsForSnackbar()
                    activity.snackbar!!.show()
                }
            }

            else ->
            {
                // Same launch and fallback as the first branch; only the page address differs.
                try
                {
                    activity.startActivity(
                        Intent(
                            Intent.ACTION_VIEW,
                            "https://docs.example/projects/redm/websites-with-login/".toUri()
                        )
                    )
                } catch (_: Exception)
                {
                    activity.snackbar = makeWithIcon(
                        activity,
                        activity.findViewById(R.id.main_activity_view),
                        R.string.msg_browser_not_found,
                        Snackbar.LENGTH_SHORT,
                        R.drawable.terminal_icon
                    )
                    activity.updateOnApplyInsetsForSnackbar()
                    activity.snackbar!!.show()
                }
            }
        }
    }
}
