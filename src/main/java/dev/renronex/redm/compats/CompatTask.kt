/*
 * Runs one of many small jobs chosen by an integer kind, with two untyped payloads that each
 * branch casts to the types it expects. Some branches do background work and post results back
 * through AsyncExecutor. One copies a picked image to preview.jpg and then hands off to
 * FilePickerCompatPreviewTask kind 0; another queues chapters into ImprovedFolderManager. Other
 * branches update views or pass an exception to a listener directly. Any kind not matched below
 * deletes a file, and a payload of the wrong type for its kind throws ClassCastException from run.
 */
package dev.renronex.redm.compats

import android.content.Context
import android.content.DialogInterface
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.View
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.edit
import androidx.core.os.HandlerCompat
import androidx.profileinstaller.ProfileInstaller
import com.google.android.material.materialswitch.MaterialSwitch
import com.google.android.material.textfield.TextInputEditText
import dev.renronex.photoview.PhotoViewAttacherCallback
import dev.renronex.redm.R
import dev.renronex.redm.activities.main.MainActivityCallback
import dev.renronex.redm.manager.operations.FailureNotifier
import dev.renronex.redm.activities.main.fragments.home.HomeFragment
import dev.renronex.redm.activities.settings.fragments.SettingsNetworkFragment
import dev.renronex.redm.helpers.AsyncExecutor
import dev.renronex.redm.manager.ImprovedFolderManager
import dev.renronex.redm.manager.ChapterQueryAddCallback
import dev.renronex.redm.manager.MoveOperationListener
import dev.renronex.redm.manager.ImprovedFolderManagerUnpackClickListener
import dev.renronex.redm.manager.listeners.MultiOperationsListener
import dev.renronex.redm.manager.listeners.OperationResultListener
import dev.renronex.redm.manager.models.ImprovedChapterInfo
import dev.renronex.redm.manager.models.ImprovedTitleInfo
import dev.renronex.redm.preferences.ApplicationSettingsManager
import dev.renronex.redm.storages.TitleIconStorage
import java.io.File
import java.io.FileInputStream
import java.io.InputStream
import java.util.Random
import dev.renronex.redm.internet.InternetTaskHolder
import dev.renronex.redm.internet.sessions
import dev.renronex.redm.helpers.delete
import dev.renronex.redm.helpers.setText

/**
 * first and second mean different things per kind: an activity and an image Uri for kind 0, a File
 * and an optional listener for the default branch, and a listener plus the Exception to hand it
 * for the forwarding kinds.
 */
class CompatTask(private val first: Any?, private val kind: Int, private val second: Any?) :
    Runnable {

    override fun run() {
        when (kind) {
            0 -> {
                val activity = first as AppCompatActivity
                val uri = second as Uri?
                try {
                    // On API 19 and later the Uri is opened through the content resolver, while
                    // older releases read its encoded path as a plain file; a null Uri fails at !!
                    // and ends in the catch below.
                    val inputStream: InputStream? = if (Build.VERSION.SDK_INT >= 19) {
                        activity.contentResolver.openInputStream(uri!!)
                    } else {
                        FileInputStream(uri!!.encodedPath)
                    }
                    // The copy lands at preview.jpg in the last title folder, which is the same
                    // path FilePickerCompatPreviewTask kind 0 decodes after onSuccess starts it.
                    val file = File(ImprovedFolderManager.lastTitlePath, "preview.jpg")
                    AsyncExecutor.execute(
                        ApplicationCompat.ApplicationTask(
                            inputStream, file, object : OperationResultListener {
                                override fun onSuccess() = AsyncExecutor.execute(FilePickerCompatPreviewTask(0))
                                override fun onFail(e: Exception) { Log.wtf("Create icon file", e) }
                            }, 7
                        )
                    )
                } catch (e: Exception) {
                    Log.wtf("Create icon file", e)
                }
            }

            3 -> {
                val context = second as Context
                // On API 28 and later createAsync gives a handler whose messages are not held back
                // by synchronous barriers; earlier releases use a plain main-looper handler.
                val mainHandler =
                    if (Build.VERSION.SDK_INT >= 28) {
                        HandlerCompat.createAsync(
                            Looper.getMainLooper()
                        )
                    } else {
                        Handler(Looper.getMainLooper())
                    }

                // Randomized delay before the deferred task runs on the main thread
                val wait = 5000 + Random().nextInt(Math.max(1000, 1)).toLong()
                // nextInt(1000) yields 0 to 999, so the wait is 5000 to 5999 ms; when it expires,
                // the profile write is handed to AsyncExecutor rather than run inside the handler
                // callback.
                mainHandler.postDelayed({ AsyncExecutor.execute { ProfileInstaller.writeProfile(context) } }, wait)
            }

            4 -> {
                val item = first as ImprovedTitleInfo
                val fragment = second as HomeFragment
                // Only a title that is not yet post-created switches the progress bar to
                // indeterminate; otherwise the bar is left as it is.
                if (!item.isPostCreated) {
                    fragment.binding.lastTitle.titleProgressPerc.isIndeterminate =
                        true
                }
            }

            5 -> {
                val loginHolder = first as InternetTaskHolder
                val loginBundle = second as Bundle
                // The token is read from session_token and saved as mangalib_token, or as an empty
                // string when absent; if sessions is null the write is skipped, but the UI below
                // is still reset.
                sessions?.edit {
                    putString(
                        "mangalib_token",
                        loginBundle.getString("session_token", "")
                    )
                }

                // The holder's fields are reused here: the view must be the login layout, the
                // dialog an AlertDialog and the fragment a SettingsNetworkFragment, or the casts
                // throw.
                val loginView = loginHolder.loginViewOrFoundTitle as View
                loginView.findViewById<View>(R.id.account_login_layout).visibility =
                    View.VISIBLE

                loginView.findViewById<View>(R.id.login_progress).visibility =
                    View.GONE
                // Both dialog buttons are re-enabled and the token field cleared before dismissal,
                // leaving the dialog's views in their idle state.
                val loginDialog = loginHolder.dialogOrLibraryTitle as AlertDialog
                loginDialog.getButton(DialogInterface.BUTTON_POSITIVE).isEnabled =
                    true
                loginDialog.getButton(DialogInterface.BUTTON_NEGATIVE).isEnabled =
                    true
                loginView.findViewById<TextInputEditText>(R.id.account_token)
                    .setText("")

                loginDialog.dismiss()
                // The settings entry's description switches to the logout text once the session
                // has been stored.
                setText(
                    (loginHolder.fragmentOrAdapter as SettingsNetworkFragment).binding.libSocialLoginButton.findViewById<TextView>(
                        R.id.settings_desc
                    ),
                    R.string.desc_lib_social_account_logout
                )
            }

            // Kinds 6, 7, 10, 16, 17 and 18 only pass the Exception in second to the failure
            // callback of the listener in first.
            6 -> {
                (first as InternetTaskHolder).onFailed(second as Exception)
            }

            7 -> {
                (first as PhotoViewAttacherCallback).onFailed(second as Exception)
            }

            8 -> {
                (first as ImprovedFolderManager).apply {
                    // The dialog is shown first because AlertDialog builds its content view and
                    // buttons on show; findViewById and getButton would return null before that.
                    val currentDialog = chapterUnpackDialog.apply {
                        show()
                    }
                    currentDialog.findViewById<Spinner>(R.id.title_select)!!.adapter =
                        titleSelectAdapter
                    currentDialog.findViewById<Spinner>(R.id.title_select)!!
                        .setSelection(ImprovedFolderManager.selectedTitleIndex, true)
                    currentDialog.findViewById<TextInputEditText>(R.id.new_name)!!
                        .setText(second as String?)
                    // Positive is enabled only when the prefilled name is non-empty; a null second
                    // leaves the field empty, so the button starts disabled.
                    currentDialog.getButton(DialogInterface.BUTTON_POSITIVE).isEnabled =
                        !currentDialog.findViewById<TextInputEditText>(R.id.new_name)!!.text!!
                            .toString().isEmpty()
                    // The SD switch is usable only when external storage is present, and only then
                    // does it take the saved save_on_sd choice; otherwise its checked state is not
                    // touched.
                    currentDialog.findViewById<MaterialSwitch>(R.id.save_on_sd_switch)!!.isEnabled =
                        ImprovedFolderManager.anyExternalAvailable
                    if (ImprovedFolderManager.anyExternalAvailable) {
                        currentDialog.findViewById<MaterialSwitch>(R.id.save_on_sd_switch)!!
                            .isChecked = ApplicationSettingsManager.settings
                            .getBoolean("save_on_sd", false)
                    }
                    // Listeners set on the buttons after show replace the dialog's automatic
                    // dismissal, so the dialog no longer closes on its own when they are tapped.
                    currentDialog.getButton(DialogInterface.BUTTON_POSITIVE)
                        .setOnClickListener(ImprovedFolderManagerUnpackClickListener(this, 0))
                    currentDialog.getButton(DialogInterface.BUTTON_NEGATIVE)
                        .setOnClickListener(ImprovedFolderManagerUnpackClickListener(this, 1))
                    // Records the name as prefilled, before any edit by the user.
                    chapterQueryOriginalName =
                        currentDialog.findViewById<TextInputEditText>(R.id.new_name)!!.text!!
                            .toString()
                    // The do-for-all button shows only when two or more chapters are queued.
                    currentDialog.findViewById<View>(R.id.do_for_all_button)!!.visibility =
                        if (chapterQuery.size == 1 || chapterQuery.isEmpty()) View.GONE else View.VISIBLE
                }
            }

            10 -> {
                (first as ChapterQueryAddCallback).onFail(second as Exception)
            }

            11 -> {
                (first as ImprovedFolderManager).apply {
                    // nameIndex counts custom-named chapters: with the name "Vol " three queued
                    // files become Vol 1, Vol 2 and Vol 3.
                    var nameIndex = 1
                    chapterQuery.forEach { uri ->
                        AsyncExecutor.executeOnMainThread {
                            chapterQueryListener?.onOneBegin(ImprovedFolderManager.chapters.size, null)
                        }

                        val parameters = Bundle()
                        // When nameIsDefault is true or missing, the name comes from the content
                        // resolver for that Uri; otherwise the custom prefix plus the counter is
                        // used.
                        val chapterName =
                            if ((second as Bundle).getBoolean("nameIsDefault", true)) {
                                ImprovedFolderManager.getChapterName(
                                    activity.contentResolver,
                                    uri
                                )
                            } else {
                                (second as Bundle).getString("name") + nameIndex++
                            }

                        parameters.putString("name", chapterName)
                        // Every chapter in this batch gets the same sort, internal_last_id or 0,
                        // and starts at page 0 with nothing scrolled.
                        parameters.putInt(
                            "sort",
                            ApplicationSettingsManager.managerSettings.getInt("internal_last_id", 0)
                        )
                        parameters.putInt("page", 0)
                        parameters.putInt("maxScrolled", 1)
                        parameters.putInt("scrolledUntil", 0)
                        // When the bundle lacks these keys, the target title falls back to the
                        // currently selected title index and SD unpacking falls back to false.
                        parameters.putInt(
                            "title",
                            (second as Bundle).getInt(
                                "title",
                                ImprovedFolderManager.selectedTitleIndex
                            )
                        )
                        parameters.putBoolean(
                            "unpackOnSD",
                            (second as Bundle).getBoolean("unpackOnSD", false)
                        )
                        ImprovedFolderManager.addChapter(
                            activity, uri, parameters,
                            ChapterQueryAddCallback(this, 1)
                        )
                    }
                    // Clearing after the loop avoids changing the list while forEach walks it.
                    chapterQuery.clear()
                }
            }

            // Reports the chapter's position in the global list; indexOf gives -1 if it is absent,
            // and a null listener makes this a no-op.
            12 -> {
                (first as MultiOperationsListener?)?.onOneBegin(
                    ImprovedFolderManager.chapters.indexOf(second as ImprovedChapterInfo),
                    null
                )
            }

            // Same as kind 12, but for titles.
            13 -> {
                (first as MultiOperationsListener?)?.onOneBegin(
                    ImprovedFolderManager.titles.indexOf(second as ImprovedTitleInfo),
                    null
                )
            }

            // Maps each title to its index while keeping input order, so [b, a] against titles [a,
            // b] yields [1, 0]; unknown titles become -1.
            14 -> {
                val args = ArrayList<Int>()
                (first as ArrayList<*>).forEach {
                    args.add(ImprovedFolderManager.titles.indexOf(it as ImprovedTitleInfo))
                }
                (second as MainActivityCallback).onParsed(args)
            }

            // Same mapping for chapters.
            15 -> {
                val args = ArrayList<Int>()
                (first as ArrayList<*>).forEach {
                    args.add(ImprovedFolderManager.chapters.indexOf(it as ImprovedChapterInfo))
                }
                (second as MainActivityCallback).onParsed(args)
            }

            16 -> {
                (first as OperationResultListener).onFail(second as Exception)
            }

            17 -> {
                (first as MoveOperationListener).onFail(second as Exception)
            }

            18 -> {
                (first as FilePickerCompatListener).onFail(second as Exception)
            }

            else -> {
                // Every kind not listed above, including 1, 2 and 9, lands here: first is the File
                // to delete and second an optional result listener.
                val file = first as File
                val listener = second as OperationResultListener?
                try {
                    delete(file)
                    // Success and failure are both reported on the main thread; with no listener,
                    // nothing is reported beyond the deletion itself.
                    if (listener != null) {
                        AsyncExecutor.executeOnMainThread(TitleIconStorage.CallbackTask(6, listener))
                    }
                } catch (e: Exception) {
                    if (listener != null) {
                        AsyncExecutor.executeOnMainThread(FailureNotifier(listener, e, 1))
                    }
                }
            }
        }
    }
}
