/*
 * Handles a dialog button press by classId. 0 records permissions_accepted as true in the app
 * settings, 1 does nothing, and 2 through 7 dismiss the dialog. Any other value deletes
 * preview.jpg from cache folder 4.
 */
package dev.renronex.redm.activities.main

import android.content.DialogInterface
import android.util.Log
import androidx.core.content.edit
import dev.renronex.redm.manager.ImprovedFolderManager
import dev.renronex.redm.preferences.ApplicationSettingsManager
import java.io.File

class MainDialogClickListener(private val classId: Int) : DialogInterface.OnClickListener
{
    override fun onClick(dialog: DialogInterface, which: Int)
    {
        when (this.classId)
        {
            0 ->
            {
                ApplicationSettingsManager.settings.edit {
                    putBoolean("permissions_accepted", true)
                }
            }

            1 -> {}
            2, 3, 4, 5, 6, 7 -> dialog.dismiss()

            else ->
            {
                val cache = File(
                    ImprovedFolderManager.getApplicationCacheFolder(4),
                    "preview.jpg"
                )
                // delete is only tried when the file exists, so a missing file is not logged; a
                // warning appears only when an existing file cannot be removed.
                if (cache.exists() && !cache.delete())
                    Log.w("FolderManager", "Cached icon cannot be deleted!")
            }
        }
    }
}
