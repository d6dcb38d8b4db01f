/*
 * Handles clicks on buttons in the main activity's dialogs. The id given at construction chooses
 * the action, and most actions first dismiss the owning dialog. The actions open a title creation
 * dialog, a titles fetch dialog, a file picker, or the chapters download dialog, or they open an
 * outside URI. The branches work through state shared with the activity and ImprovedFolderManager:
 * the selected title object, the download and fetch dialog instances, and the activity's current
 * snackbar.
 */
package dev.renronex.redm.activities.main

import android.content.ActivityNotFoundException
import android.content.Intent
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Build
import android.util.Log
import android.view.View
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import dev.renronex.redm.activities.main.ui.ChaptersDownloadDialog
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.snackbar.BaseTransientBottomBar
import com.google.android.material.textfield.TextInputEditText
import dev.renronex.filepicker.model.DialogProperties
import dev.renronex.filepicker.view.FilePickerDialog
import dev.renronex.fullscreendialog.FullscreenDialog
import dev.renronex.redm.R
import dev.renronex.redm.activities.main.ui.ChaptersDownloadDialogRunnable
import dev.renronex.redm.activities.main.ui.TitlesFetchDialog
import dev.renronex.redm.adapters.InternetChaptersAdapter
import dev.renronex.redm.helpers.AsyncExecutor
import dev.renronex.redm.internet.ChaptersDownloader
import dev.renronex.redm.compats.ApplicationCompat
import dev.renronex.filepicker.controller.DialogSelectionListener
import dev.renronex.redm.manager.ImprovedFolderManager
import java.io.File
import java.net.URL
import java.util.Locale
import dev.renronex.redm.helpers.UiHelper.makeWithIcon
import dev.renronex.redm.helpers.colorizeDrawable

/**
 * One listener instance serves one button. The dialog is the one that is dismissed, or kept open,
 * when that button is clicked.
 */
class MainActivityDialogClickListener(
    private val activity: MainActivity,
    private val dialog: AlertDialog,
    private val id: Int)
    : View.OnClickListener {
    override fun onClick(v: View) {
        when (id) {
            0 -> {
                dialog.dismiss()
                val fManager: ImprovedFolderManager = activity.fManager
                // The listener is set on the folder manager before the dialog is shown, so any
                // creation started from the dialog uses it.
                fManager.titleCreateListener = MainOperationsListener(activity, 0)
                val titleCreateDialog: AlertDialog = fManager.titleCreateDialog
                titleCreateDialog.show()
                // AlertDialog builds its buttons and content views only in show(), so this reset
                // must come after show or the lookups return null. The confirm button starts
                // disabled and all three fields are emptied, so no text stays from an earlier use.
                titleCreateDialog.getButton(AlertDialog.BUTTON_POSITIVE).isEnabled = false
                titleCreateDialog.findViewById<TextInputEditText>(R.id.new_name)!!
                    .setText("")
                titleCreateDialog.findViewById<TextInputEditText>(R.id.title_link)!!
                    .setText("")
                titleCreateDialog.findViewById<TextInputEditText>(R.id.title_original_name)!!
                    .setText("")
            }
            1 -> {
                dialog.dismiss()
                val titlesFetchDialog: TitlesFetchDialog = activity.titlesFetchDialog!!
                // The fetch dialog's context must be a MainActivity, or the cast throws.
                val fragmentManager = (titlesFetchDialog.context as MainActivity).supportFragmentManager
                (titlesFetchDialog.fetcherFullscreenDialog as FullscreenDialog).show(fragmentManager)
            }
            2 -> {
                dialog.dismiss()
                // From KitKat on, the system document picker is used. Older versions fall back to
                // the bundled file picker dialog.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    var mimeType: Array<String> = arrayOf(
                            "application/zip",
                            "application/x-rar-compressed",
                            "text/*",
                            "application/pdf",
                            "application/x-cbz",
                            "application/x-cbr",
                            "application/vnd.comicbook+zip",
                            "application/vnd.comicbook-rar")
                    val intent: Intent = Intent(Intent.ACTION_OPEN_DOCUMENT)
                    intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true)
                    intent.addCategory(Intent.CATEGORY_OPENABLE)
                    // The type is a single base value. EXTRA_MIME_TYPES then widens the filter to
                    // the full list below.
                    intent.type = "application/zip"
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        // From Android O on, four more archive types are added to the eight base
                        // types, making twelve.
                        mimeType = mimeType + "application/x-7z-compressed" + "application/x-cbt" + "application/x-cba" +
                                "application/x-cb7"
                    }
                    intent.putExtra(Intent.EXTRA_MIME_TYPES, mimeType)
                    val title: String = activity.getString(R.string.ttl_file_dialog)
                    val listIntent: Intent = Intent.createChooser(intent, title)
                    try {
                        // The chooser uses request code 1, so the chosen documents come back
                        // through the activity's onActivityResult.
                        activity.startActivityForResult(listIntent, 1)
                    } catch (_: ActivityNotFoundException) {
                        Toast.makeText(activity, R.string.err_fpicker_not_found,
                                Toast.LENGTH_SHORT).show()
                    }
                } else {
                    val properties: DialogProperties = DialogProperties()
                    properties.selection_mode = 1
                    properties.selection_type = 0
                    // The picker is rooted at /mnt and lists only the five extensions below.
                    properties.root = File("/mnt")
                    properties.error_dir = File("/mnt")
                    properties.offset = File("/mnt")
                    properties.extensions = arrayOf(
                            "zip", "rar", "txt", "cbz", "cbr")
                    val dialog = FilePickerDialog(activity, properties)
                    val title: String = activity.getString(R.string.ttl_file_dialog)
                    dialog.setTitle(title)
                    // Selected files go into an Intent under the extra "data" and are handled by
                    // running ApplicationTask directly on this callback's thread.
                    dialog.callbacks = DialogSelectionListener { files ->
                        ApplicationCompat.ApplicationTask(activity.fManager, MainOperationsListener(activity, 3),
                            Intent("backport.picker.finished").putExtra("data", files), 5).run()
                    }
                    dialog.show()
                }
            }
            3 -> {
                // The link must be on a supported site before any login check. authStates stays
                // true unless the link is not http or https, or it points to the one host that
                // needs stored session data and none exists.
                if (ChaptersDownloader.isWebsiteSupported(ImprovedFolderManager.selectedTitleObject.link)) {
                    var authStates: Boolean = true
                    try {
                        val url: String = ImprovedFolderManager.selectedTitleObject.link
                        if (!url.startsWith("http://") && !url.startsWith("https://")) {
                            authStates = false
                        } else {
                            val link: URL = URL(url)
                            var host: String = link.host
                            // The host is lowercased before the comparison, so a host written in a
                            // different case still matches.
                            host = host.lowercase(Locale.getDefault())
                            authStates = if (host == "mangalib.me") {
                                dev.renronex.redm.internet.hasSessionData(host)
                            } else {
                                true
                            }
                        }
                    } catch (e: Exception) {
                        Log.w("Chapters downloader", "Site info cannot be fetched", e)
                        authStates = true
                    }
                    if (authStates) {
                        dialog.dismiss()
                        val downloadDialog: ChaptersDownloadDialog = activity.downloadDialog!!
                        val loadedTitle = downloadDialog.chaptersTitle
                        // If no title has been loaded before, loadedTitle is null and the title is
                        // treated as different.
                        val sameTitle: Boolean = if (loadedTitle == null) false
                                else ImprovedFolderManager.selectedTitleObject.equals(loadedTitle)
                        val mainActivity = downloadDialog.hostActivity
                        // A new downloader and adapter are built only for a different title. For
                        // the same title, the earlier downloader and its chapters are kept.
                        if (!sameTitle) {
                            downloadDialog.chaptersDownloader = ChaptersDownloader(mainActivity,
                                    ImprovedFolderManager.selectedTitleObject)
                            val adapter = InternetChaptersAdapter(mainActivity,
                                    downloadDialog.chaptersDownloader as ChaptersDownloader)
                            downloadDialog.chaptersAdapter = adapter
                            // chapterCallback must be a ChapterProgressListener, or this cast
                            // throws.
                            adapter.callback = downloadDialog.chapterCallback as ChapterProgressListener
                            downloadDialog.contentView
                                .findViewById<RecyclerView>(R.id.download_dialog_rv)
                                .adapter = downloadDialog.chaptersAdapter as InternetChaptersAdapter
                        }
                        // The dialog is shown before the load decision, so the user sees it even
                        // when no new load starts.
                        downloadDialog.fullscreenDialog
                            .show(mainActivity.supportFragmentManager)
                        // A load starts only when none is running. It is skipped when the same
                        // title already has a non-empty chapter list.
                        if (!downloadDialog.isLoading) {
                            // chapters of this title are already loaded
                            if (!(downloadDialog.chaptersDownloader as ChaptersDownloader).chapters.isEmpty()) {
                                val currentTitle = downloadDialog.chaptersTitle
                                if (if (currentTitle == null) false
                                        else ImprovedFolderManager.selectedTitleObject.equals(currentTitle)) {
                                    return
                                }
                            }
                            downloadDialog.chaptersTitle = ImprovedFolderManager.selectedTitleObject
                            if (downloadDialog.isLoading) {
                                return
                            }
                            // The status is set to 2 before the background runnable starts, so the
                            // dialog shows loading while the work runs.
                            downloadDialog.setLoadStatus(2)
                            AsyncExecutor.execute(ChaptersDownloadDialogRunnable(downloadDialog, 0))
                        }
                        // Returning here skips the unsupported-site check below. If login is
                        // missing, control falls through, but that check is false for a supported
                        // link, so only the login dialog appears.
                        return
                    } else {
                        // The login dialog cannot be cancelled by touching outside or pressing
                        // back, so the user must choose one of its two buttons.
                        val alertDialogBuilder
                                = MaterialAlertDialogBuilder(activity,
                                R.style.ThemeOverlay_Material3_MaterialAlertDialog_Centered)
                        alertDialogBuilder.setTitle(
                                R.string.ttl_chapters_download_requires_login_dialog)
                        val drawable: Drawable = colorizeDrawable(activity,
                                R.drawable.website_with_login_icon, R.color.icons_color)
                        alertDialogBuilder.setIcon(drawable)
                        alertDialogBuilder.setMessage(
                                R.string.desc_chapters_download_requires_login_dialog)
                        alertDialogBuilder.setCancelable(false)
                        alertDialogBuilder
                            .setPositiveButton(R.string.btn_websites_with_login,
                                    SupportedSitesDialogListener(activity, 1))
                        alertDialogBuilder.setNegativeButton(R.string.btn_close, null)
                        alertDialogBuilder.create().show()
                    }
                }
                // Reached only when the link's site is unsupported. The dialog offers the list of
                // supported sites, or a plain close.
                if (!ChaptersDownloader.isWebsiteSupported(ImprovedFolderManager.selectedTitleObject.link)) {
                    val alertDialogBuilder
                            = MaterialAlertDialogBuilder(activity,
                        R.style.ThemeOverlay_Material3_MaterialAlertDialog_Centered)
                    alertDialogBuilder.setTitle(
                            R.string.ttl_chapters_download_restricted_dialog)
                    val drawable: Drawable = colorizeDrawable(activity,
                            R.drawable.download_unavailable_icon, R.color.icons_color)
                    alertDialogBuilder.setIcon(drawable)
                    alertDialogBuilder.setMessage(
                            R.string.desc_chapters_download_restricted_dialog)
                    alertDialogBuilder.setCancelable(false)
                    alertDialogBuilder
                        .setPositiveButton(R.string.btn_supported_websites,
                                SupportedSitesDialogListener(activity, 0))
                    alertDialogBuilder.setNegativeButton(R.string.btn_close, null)
                    alertDialogBuilder.create().show()
                }
            }
            4 -> {
                try {
                    // If no app can open the URI, the exception is caught, and the error is shown
                    // as a snackbar.
                    activity.startActivity(
                            Intent(Intent.ACTION_VIEW,
                                    Uri.parse("mailto:support@mail.example")))
                } catch (_: Exception) {
                    // The snackbar is stored on the activity before the inset update, so anything
                    // that reads activity.snackbar during that call sees the new one.
                    activity.snackbar = makeWithIcon(
                        activity,
                        activity.findViewById(R.id.main_activity_view),
                        R.string.msg_browser_not_found,
                        BaseTransientBottomBar.LENGTH_SHORT, R.drawable.terminal_icon)
                    activity.updateOnApplyInsetsForSnackbar()
                    activity.snackbar!!.show()
                }
                // The dialog is dismissed whether or not the URI opened.
                dialog.dismiss()
            }
            // Same pattern as the branch above, with a different link.
            5 -> {
                try {
                    activity.startActivity(
                            Intent(Intent.ACTION_VIEW,
                                    Uri.parse("https://t.me/m/examplelink")))
                } catch (_: Exception) {
                    activity.snackbar = makeWithIcon(
                        activity,
                        activity.findViewById(R.id.main_activity_view),
                        R.string.msg_browser_not_found,
                        BaseTransientBottomBar.LENGTH_SHORT, R.drawable.terminal_icon)
                    activity.updateOnApplyInsetsForSnackbar()
                    activity.snackbar!!.show()
                }
                dialog.dismiss()
            }
            // Same as id 4: the same URI and the same error handling.
            6 -> {
                try {
                    activity.startActivity(
                            Intent(Intent.ACTION_VIEW,
                                    Uri.parse("mailto:support@mail.example")))
                } catch (_: Exception) {
                    activity.snackbar = makeWithIcon(
                        activity,
                        activity.findViewById(R.id.main_activity_view),
                        R.string.msg_browser_not_found,
                        BaseTransientBottomBar.LENGTH_SHORT, R.drawable.terminal_icon)
                    activity.updateOnApplyInsetsForSnackbar()
                    activity.snackbar!!.show()
                }
                dialog.dismiss()
            }
            else -> {
                try {
                    activity.startActivity(
                            Intent(Intent.ACTION_VIEW,
                                    Uri.parse("https://t.me/examplechannel")))
                } catch (_: Exception) {
                    activity.snackbar = makeWithIcon(
                        activity,
                        activity.findViewById(R.id.main_activity_view),
                        R.string.msg_browser_not_found,
                        BaseTransientBottomBar.LENGTH_SHORT, R.drawable.terminal_icon)
                    activity.updateOnApplyInsetsForSnackbar()
                    activity.snackbar!!.show()
                }
                dialog.dismiss()
            }
        }
    }
}
