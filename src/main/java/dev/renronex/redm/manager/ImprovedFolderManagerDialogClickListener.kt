/*
 * Dialog button handler with two jobs chosen by classId. With 0 it reads an
 * ImprovedFolderManager's new-title form and creates the title folder on internal storage, and
 * also on external storage when any is available. It passes the form data to updateJSON, appends
 * an ImprovedTitleInfo to the shared titles and advances the stored title_last_id counter. The
 * outcome is reported to titleCreateListener. Any other classId treats target as a
 * SettingsMainFragment, calls disableEditMode(0, false) and dismisses its adFilterDialog.
 */
package dev.renronex.redm.manager

import android.content.DialogInterface
import android.os.Bundle
import android.util.Log

import com.google.android.material.textfield.TextInputEditText

import dev.renronex.redm.R
import dev.renronex.redm.activities.settings.fragments.SettingsMainFragment
import dev.renronex.redm.helpers.AsyncExecutor
import dev.renronex.redm.manager.ImprovedFolderManager.Companion.anyExternalAvailable
import dev.renronex.redm.manager.ImprovedFolderManager.Companion.disableEditMode
import dev.renronex.redm.manager.ImprovedFolderManager.Companion.getApplicationDataFolder
import dev.renronex.redm.manager.ImprovedFolderManager.Companion.titles
import dev.renronex.redm.manager.ImprovedFolderManager.Companion.updateJSON
import dev.renronex.redm.manager.models.ImprovedTitleInfo
import dev.renronex.redm.preferences.ApplicationSettingsManager

import java.io.File

class ImprovedFolderManagerDialogClickListener(private val classId: Int, private val target: Any) : DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface, which: Int) {
        when (classId) {
            0 -> {
                val manager = target as ImprovedFolderManager
                val titleCreateView = manager.titleCreateView
                // Only the name is required; the link and original name fields may be left empty.
                val titleName = titleCreateView.findViewById<TextInputEditText>(R.id.new_name).text!!.toString()
                if (titleName.isNotEmpty()) {
                    val titleLink = titleCreateView.findViewById<TextInputEditText>(R.id.title_link).text!!.toString()
                    val titleOriginalName = titleCreateView.findViewById<TextInputEditText>(R.id.title_original_name).text!!.toString()
                    // This first read is used only for the sort value; titleId is read again below
                    // before the free folder is searched for.
                    var titleId = ApplicationSettingsManager.managerSettings.getInt("title_last_id", 0)
                    val bundle = Bundle()
                    bundle.putString("name", titleName)
                    bundle.putString("link", titleLink)
                    bundle.putString("originalName", titleOriginalName)
                    // sort is the counter plus one, for example 6 when title_last_id is 5. It is
                    // taken before the folder probe, so it can differ from the id the folder
                    // finally gets.
                    bundle.putInt("sort", titleId + 1)
                    // The setting is turned into a zero-based preview page: a value of 3 stores
                    // page 2 for both chapter and title previews. With 0, both keys are left out.
                    if (ApplicationSettingsManager.settings.getInt("skip_pages_begin", 0) > 0) {
                        bundle.putInt("chapterPreviewPage", ApplicationSettingsManager.settings.getInt("skip_pages_begin", 0) - 1)
                        bundle.putInt("titlePreviewPage", ApplicationSettingsManager.settings.getInt("skip_pages_begin", 0) - 1)
                    }
                    val titleCreateListener = manager.titleCreateListener
                    titleId = ApplicationSettingsManager.managerSettings.getInt("title_last_id", 0)
                    val dataFolder = getApplicationDataFolder(1)
                    val sdDataFolder = getApplicationDataFolder(2)
                    // An existing folder, e.g. left by an interrupted creation, is skipped for the next free id.
                    while (File(dataFolder, "unpacked/title-$titleId").exists()) titleId++
                    if (!File(dataFolder, "unpacked/title-$titleId").mkdirs()) {
                        titleCreateListener?.let { AsyncExecutor.executeOnMainThread { it.onFail(RuntimeException("Title with id $titleId cannot be created!")) } }
                    } else {
                        // A failed external folder is only logged; the title is still created and
                        // the external path is still added to its list.
                        if (anyExternalAvailable && !File(sdDataFolder, "unpacked/title-$titleId").mkdirs()) {
                            Log.e("FolderManager", "Title with id $titleId cannot be created on SD card!")
                        }
                        // updateJSON gets only the internal title folder together with the form
                        // bundle.
                        updateJSON(1, File(dataFolder, "unpacked/title-$titleId"), bundle, null)
                        val list = ArrayList<File>()
                        // The internal path comes first and the external one second, the order
                        // ChapterMoveListener and MoveOperationListener rely on when they use
                        // paths[0] and paths[1].
                        list.add(File(dataFolder, "unpacked/title-$titleId"))
                        if (anyExternalAvailable) {
                            list.add(File(sdDataFolder, "unpacked/title-$titleId"))
                        }
                        titles.add(ImprovedTitleInfo(list))
                        // The counter moves on only after the title is added, so the next title
                        // gets titleId + 1. commit() writes synchronously.
                        ApplicationSettingsManager.managerSettings.edit().putInt("title_last_id", titleId + 1).commit()
                        titleCreateListener?.let { AsyncExecutor.executeOnMainThread { it.onSuccess() } }
                    }
                } else {
                    // Unlike the other outcomes, an empty name is reported on the calling thread
                    // rather than posted to the main thread.
                    manager.titleCreateListener?.onFail(RuntimeException("Title's name cannot be empty!"))
                }
            }
            else -> {
                val fragment = target as SettingsMainFragment
                disableEditMode(0, false)
                fragment.adFilterDialog.dismiss()
            }
        }
    }
}
