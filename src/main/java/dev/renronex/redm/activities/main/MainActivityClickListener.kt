/*
 * Handles clicks for the main screen, and the kind number given at construction picks what a click
 * does. Kind 0 toggles the app bar. Kind 1 opens an "add" selector dialog that matches the current
 * navigation destination. Any other value opens a translation-help dialog. Each dialog is shown
 * first, and only then are its buttons looked up inside it. Each button gets a
 * MainActivityDialogClickListener that receives the activity, the dialog and a distinct code (0–3,
 * 6 or 7).
 */
package dev.renronex.redm.activities.main

import android.view.View
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.dialog.MaterialAlertDialogBuilder

import dev.renronex.redm.R
import dev.renronex.redm.internet.ChaptersDownloader
import dev.renronex.redm.manager.ImprovedFolderManager

import dev.renronex.redm.helpers.colorizeDrawable

class MainActivityClickListener(private val activity: MainActivity, val kind: Int): View.OnClickListener {
    override fun onClick(v: View) {
        when(kind) {
            0 -> {
                // Expand or collapse app bar
                val toolbarLayout: AppBarLayout = activity.binding.toolbarAppbarLayout
                // The bar moves up as it collapses, so its bottom drops below its height. With
                // height 300 and bottom 300 (fully expanded) the difference is 0, giving false, so
                // the bar collapses. With bottom 120 the difference is 180, giving true, so the
                // bar expands.
                toolbarLayout.setExpanded(toolbarLayout.height - toolbarLayout.bottom != 0, true)
            }
            1 -> {
                // A missing current destination throws here. Destinations other than titles and
                // chapters get no dialog at all.
                if(activity.navigationController.currentDestination!!.id == R.id.nav_titles) {
                    // If titles are opened
                    val dialogBuilder = MaterialAlertDialogBuilder(activity, R.style.ThemeOverlay_Material3_MaterialAlertDialog_Centered)
                    dialogBuilder.setTitle(R.string.ttl_add_title_selector_dialog)
                    val icon = colorizeDrawable(activity, R.drawable.add_title_icon, R.color.icons_color)
                    dialogBuilder.setIcon(icon)
                    dialogBuilder.setView(R.layout.dialog_add_title_selector)
                    // With cancelable false, tapping outside the dialog or pressing back does not
                    // close it. Only the Cancel button or a listener can end it.
                    dialogBuilder.setCancelable(false)
                    dialogBuilder.setNegativeButton(R.string.btn_cancel, null)
                    // Lookups on an AlertDialog find its inflated content only after it is shown.
                    // Calling findViewById before show() would return null and the !! would throw.
                    val dialog: AlertDialog = dialogBuilder.show()
                    val createTitleManuallyButton: View = dialog.findViewById<View>(R.id.create_title_manually_button)!!
                    // Codes 0 and 1 tell the shared dialog listener which choice was tapped.
                    createTitleManuallyButton.setOnClickListener(MainActivityDialogClickListener(activity, dialog, 0))
                    val fetchTitleFromInternetButton: View = dialog.findViewById<View>(R.id.fetch_title_from_internet_button)!!
                    fetchTitleFromInternetButton.setOnClickListener(MainActivityDialogClickListener(activity, dialog, 1))
                } else if(activity.navigationController.currentDestination!!.id == R.id.nav_chapters) {
                    // If chapters are opened
                    val dialogBuilder = MaterialAlertDialogBuilder(activity, R.style.ThemeOverlay_Material3_MaterialAlertDialog_Centered)
                    dialogBuilder.setTitle(R.string.ttl_add_chapter_selector_dialog)
                    val icon = colorizeDrawable(activity, R.drawable.add_chapter_icon, R.color.icons_color)
                    dialogBuilder.setIcon(icon)
                    dialogBuilder.setView(R.layout.dialog_add_chapter_selector)
                    dialogBuilder.setCancelable(false)
                    dialogBuilder.setNegativeButton(R.string.btn_cancel, null)
                    val dialog: AlertDialog = dialogBuilder.show()
                    val selectInFilePickerButton: View = dialog.findViewById<View>(R.id.select_in_file_picker_button)!!
                    // Codes 2 and 3 belong to the chapter dialog, so they differ from the title
                    // dialog's codes.
                    selectInFilePickerButton.setOnClickListener(MainActivityDialogClickListener(activity, dialog, 2))
                    val downloadFromInternetButton: View = dialog.findViewById<View>(R.id.download_from_internet_button)!!
                    downloadFromInternetButton.setOnClickListener(MainActivityDialogClickListener(activity, dialog, 3))
                    val downloadFromInternetButton2: View = dialog.findViewById<View>(R.id.download_from_internet_button)!!
                    // The button stays at full opacity only when ChaptersDownloader supports the
                    // selected title's link, and is dimmed to half otherwise. The !! requires a
                    // title to be selected before the chapters screen is used.
                    downloadFromInternetButton2.alpha = if(ChaptersDownloader.isWebsiteSupported(ImprovedFolderManager.selectedTitleObject!!.link)) 1.0f else 0.5f
                    val downloadFromInternetButton2Desc: TextView = dialog.findViewById<TextView>(R.id.download_from_internet_button_desc)!!
                    // The same support check picks between the normal description and the disabled
                    // description.
                    downloadFromInternetButton2Desc.setText(if(ChaptersDownloader.isWebsiteSupported(ImprovedFolderManager.selectedTitleObject!!.link)) R.string.desc_download_from_internet_button else R.string.desc_download_from_internet_disabled_button)
                }
            }
            else -> {
                // Show dialog
                val dialogBuilder = MaterialAlertDialogBuilder(activity, R.style.ThemeOverlay_Material3_MaterialAlertDialog_Centered)
                // This icon is passed as a plain resource id, not through colorizeDrawable as in
                // the other two dialogs.
                val icon = R.drawable.translation_icon
                dialogBuilder.setIcon(icon)
                dialogBuilder.setTitle(R.string.ttl_translation_help_dialog)
                dialogBuilder.setCancelable(false)
                dialogBuilder.setView(R.layout.dialog_main_translation_help_selector)
                dialogBuilder.setNegativeButton(R.string.btn_close, null)
                val dialog: AlertDialog = dialogBuilder.show()
                val writeToEmailButton: View = dialog.findViewById<View>(R.id.write_to_email_button)!!
                // Codes 6 and 7 route the email and Telegram choices.
                writeToEmailButton.setOnClickListener(MainActivityDialogClickListener(activity, dialog, 6))
                val writeToTelegramButton: View = dialog.findViewById<View>(R.id.write_to_telegram_button)!!
                writeToTelegramButton.setOnClickListener(MainActivityDialogClickListener(activity, dialog, 7))
            }
        }
    }
}
