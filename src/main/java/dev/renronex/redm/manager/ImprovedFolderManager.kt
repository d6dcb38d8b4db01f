/*
 * Keeps the library of titles, chapters, bug logs and ad filter words in process-wide lists, and
 * builds the dialogs that add, edit and delete them. The companion's init must run first. It sets
 * up the internal and SD FolderStorage entries, picks the preferred storage from settings and
 * makes sure the uncategorized folder exists. It then fills the lists through regenerateList, so
 * that titles[0] is treated as the uncategorized title and selectedTitleObject points into titles.
 * Per-folder metadata lives in an info.json that updateJSON merges, and its listener carries the
 * result on to ChapterUnpackListener or FolderOperationListener. Edit mode snapshots the lists
 * into the cached copies, then either restores them or saves the sort order when it ends; file
 * work runs on AsyncExecutor threads while view changes are posted to the main thread.
 */
package dev.renronex.redm.manager

import android.app.Activity
import android.content.ContentResolver
import android.content.Context
import android.content.Intent
import android.graphics.pdf.PdfRenderer
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.ParcelFileDescriptor
import android.provider.OpenableColumns
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.Spinner

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity

import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.imageview.ShapeableImageView
import com.google.android.material.materialswitch.MaterialSwitch
import com.google.android.material.textfield.TextInputEditText

import dev.renronex.redm.R
import dev.renronex.redm.activities.main.MainOperationsListener
import dev.renronex.redm.compats.FilePickerCompatPreviewTask
import dev.renronex.redm.compats.CompatTask
import dev.renronex.redm.compats.LegacyCompat
import dev.renronex.redm.compats.StorageCompat
import dev.renronex.redm.helpers.AsyncExecutor
import dev.renronex.redm.helpers.InterfaceHelper
import dev.renronex.redm.helpers.colorizeDrawable
import dev.renronex.redm.helpers.delete
import dev.renronex.redm.helpers.generatePathsArray
import dev.renronex.redm.helpers.getDrawableIcon
import dev.renronex.redm.manager.listeners.MultiOperationsListener
import dev.renronex.redm.manager.listeners.OnEditModeStateChangedListener
import dev.renronex.redm.manager.listeners.OperationResultListener
import dev.renronex.redm.manager.models.BugInfo
import dev.renronex.redm.manager.models.FolderStorage
import dev.renronex.redm.manager.models.ImprovedChapterInfo
import dev.renronex.redm.manager.models.ImprovedTitleInfo
import dev.renronex.redm.manager.operations.FilesOperations.decompressSpecifiedFile
import dev.renronex.redm.manager.operations.FilesOperations.listFiles
import dev.renronex.redm.preferences.ApplicationSettingsManager

import java.io.File
import java.io.FileFilter
import java.io.FileInputStream
import java.io.FileWriter
import java.io.FilenameFilter
import java.nio.channels.FileChannel
import java.nio.charset.Charset
import java.util.Collections
import java.util.concurrent.CopyOnWriteArrayList

import javax.xml.parsers.DocumentBuilderFactory

import org.json.JSONArray
import org.json.JSONObject

/**
 * One instance per activity owns the reusable dialogs and the chapter import queue, while all
 * library state sits in the companion and is shared by every instance.
 */
class ImprovedFolderManager(activity: AppCompatActivity) {
    val activity: Activity
    val inflater: LayoutInflater
    val chapterUnpackDialog: AlertDialog
    val chapterEditDialog: AlertDialog
    val titleEditDialog: AlertDialog
    val titleIconEditView: View
    val titleIconEditDialog: AlertDialog
    val titleCreateView: View
    val titleCreateDialog: AlertDialog
    val titleDeleteDialog: AlertDialog
    val chapterDeleteDialog: AlertDialog
    val chapterQuery: ArrayList<Uri> = ArrayList<Uri>()
    var chapterQueryOriginalName: String = ""
    var chapterQueryListener: MainOperationsListener? = null
    var titleCreateListener: MainOperationsListener? = null
    val titleSelectAdapter: FolderSelectAdapter

    init {
        this.activity = activity
        // The companion state outlives any one activity, so only the first construction runs init,
        // and later instances reuse the lists already built.
        if (!initialized) ImprovedFolderManager.init(activity)
        inflater = activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater

        // The unpack and edit dialogs inflate the same layout separately, so each dialog owns its
        // own name field, spinner and switch.
        val unpackView = inflater.inflate(R.layout.dialog_chapter_info_edit, null)
        // Positive buttons are created with a null listener and wired later through getButton. A
        // listener set directly on the button replaces the default handler, so closing the dialog
        // is left to those listeners.
        chapterUnpackDialog = MaterialAlertDialogBuilder(
            activity, R.style.ThemeOverlay_Material3_MaterialAlertDialog_Centered
        )
            .setIcon(getDrawableIcon(activity, R.drawable.add_chapter_icon))
            .setTitle(R.string.ttl_unarchive_dialog)
            .setView(unpackView)
            .setCancelable(false)
            .setPositiveButton(R.string.btn_unarchive, null)
            .setNegativeButton(R.string.btn_cancel, null)
            .create()
        unpackView.findViewById<TextInputEditText>(R.id.new_name)!!
            .addTextChangedListener(InterfaceHelper.createButtonStateWatcher(chapterUnpackDialog))

        val editView = inflater.inflate(R.layout.dialog_chapter_info_edit, null)
        chapterEditDialog = MaterialAlertDialogBuilder(
            activity, R.style.ThemeOverlay_Material3_MaterialAlertDialog_Centered
        )
            .setIcon(getDrawableIcon(activity, R.drawable.chapter_edit_icon))
            .setTitle(R.string.ttl_edit_dialog)
            .setView(editView)
            .setCancelable(false)
            .setPositiveButton(R.string.btn_save, null)
            .setNegativeButton(R.string.btn_cancel, null)
            .create()
        // Only the edit copy hides do_for_all_button. In the unpack copy, nextInChapterQuery hides
        // it when one or no URI is queued.
        editView.findViewById<View>(R.id.do_for_all_button).visibility = View.GONE
        editView.findViewById<TextInputEditText>(R.id.new_name)!!
            .addTextChangedListener(InterfaceHelper.createButtonStateWatcher(chapterEditDialog))

        val titleEditView = inflater.inflate(R.layout.title_info_edit_dialog, null)
        titleEditDialog = MaterialAlertDialogBuilder(
            activity, R.style.ThemeOverlay_Material3_MaterialAlertDialog_Centered
        )
            .setIcon(getDrawableIcon(activity, R.drawable.title_edit_icon))
            .setTitle(R.string.ttl_rename_title_dialog)
            .setView(titleEditView)
            .setCancelable(false)
            .setPositiveButton(R.string.btn_save, null)
            .setNegativeButton(R.string.btn_cancel, null)
            .create()
        titleEditView.findViewById<TextInputEditText>(R.id.new_name)!!
            .addTextChangedListener(InterfaceHelper.createButtonStateWatcher(titleEditDialog))

        // Kept as fields because editTitlePreview looks up the page fields, the switch and the
        // preview image in this view every time the dialog opens.
        titleIconEditView = inflater.inflate(R.layout.title_previews_edit_dialog, null)
        titleIconEditDialog = MaterialAlertDialogBuilder(
            activity, R.style.ThemeOverlay_Material3_MaterialAlertDialog_Centered
        )
            .setIcon(getDrawableIcon(activity, R.drawable.icon_select_icon))
            .setTitle(R.string.ttl_edit_title_preview_dialog)
            .setView(titleIconEditView)
            .setPositiveButton(R.string.btn_save, null)
            .setNegativeButton(R.string.btn_cancel) { dialog, _ -> dialog.cancel() }
            .create()
        titleIconEditView.findViewById<View>(R.id.change_title_icon_button)
            .setOnClickListener { showTitleIconPicker(this, activity) }

        titleCreateView = inflater.inflate(R.layout.title_info_edit_dialog, null)
        // Unlike the other dialogs, the add button gets its listener through the builder, so the
        // dialog closes by itself after that listener runs.
        titleCreateDialog = MaterialAlertDialogBuilder(
            activity, R.style.ThemeOverlay_Material3_MaterialAlertDialog_Centered
        )
            .setIcon(getDrawableIcon(activity, R.drawable.add_title_icon))
            .setTitle(R.string.ttl_title_add_dialog)
            .setView(titleCreateView)
            .setCancelable(false)
            .setPositiveButton(R.string.btn_add, ImprovedFolderManagerDialogClickListener(0, this))
            .setNegativeButton(R.string.btn_cancel, null)
            .create()
        titleCreateView.findViewById<TextInputEditText>(R.id.new_name)!!
            .addTextChangedListener(InterfaceHelper.createButtonStateWatcher(titleCreateDialog))

        // Title and message are left empty here because deleteTitle fills them before each show
        // from how many items are selected.
        titleDeleteDialog = MaterialAlertDialogBuilder(
            activity, R.style.ThemeOverlay_Material3_MaterialAlertDialog_Centered
        )
            .setIcon(getDrawableIcon(activity, R.drawable.delete_icon))
            .setNegativeButton(R.string.btn_cancel, null)
            .setPositiveButton(R.string.btn_delete, null)
            .create()

        chapterDeleteDialog = MaterialAlertDialogBuilder(
            activity, R.style.ThemeOverlay_Material3_MaterialAlertDialog_Centered
        )
            .setIcon(getDrawableIcon(activity, R.drawable.delete_icon))
            .setNegativeButton(R.string.btn_cancel, null)
            .setPositiveButton(R.string.btn_delete, null)
            .create()

        // Shared adapter for the title spinner in the chapter edit dialog, set on the spinner each
        // time editChapter opens it.
        titleSelectAdapter = FolderSelectAdapter(0, this)
    }

    companion object {
        /**
         * After init, the internal and SD lists each hold one entry and externalStorages stays
         * empty, so index 0 is what the folder getters read.
         */
        @JvmField
        val internalStorages = ArrayList<FolderStorage>()
        @JvmField
        val sdStorages = ArrayList<FolderStorage>()
        @JvmField
        val externalStorages = ArrayList<FolderStorage>()
        /**
         * The value 1 selects internal storage and 2 the SD storage. getPreferredStorage logs and
         * falls back to internal storage for any other value.
         */
        @JvmField
        var preferred = 1
        /**
         * Set during init when the SD storage is valid. regenerateList and editChapter use it to
         * decide whether an SD path exists for a title.
         */
        @JvmField
        var anyExternalAvailable = false
        /**
         * Kept as an object rather than an index so that it still identifies the same title after
         * re-sorting. Index lookups go through titles.indexOf.
         */
        lateinit var selectedTitleObject: ImprovedTitleInfo
        /**
         * A CopyOnWriteArrayList lets background tasks iterate while the main thread adds or
         * removes items. Reordering is done by clear followed by addAll.
         */
        @JvmField
        val titles = CopyOnWriteArrayList<ImprovedTitleInfo>()
        /**
         * Holds only the chapters of selectedTitleObject. regenerateList(2) rebuilds it after each
         * selection change.
         */
        @JvmField
        val chapters = CopyOnWriteArrayList<ImprovedChapterInfo>()
        /**
         * Holds one BugInfo per .txt log in the bugs folders, filled and sorted by
         * regenerateList(4).
         */
        @JvmField
        val bugs = CopyOnWriteArrayList<BugInfo>()
        /**
         * The snapshots taken by enableEditMode. Whether they are empty is how isInEditMode tells
         * that edit mode is on.
         */
        val cachedTitles = CopyOnWriteArrayList<ImprovedTitleInfo>()
        val cachedChapters = CopyOnWriteArrayList<ImprovedChapterInfo>()
        /**
         * Words cut out of imported file names by getTrimmedFileName, rebuilt from the
         * ad_filter_words setting by regenerateList(3).
         */
        @JvmField
        val ads = ArrayList<String>()
        val cachedAds = ArrayList<String>()
        /**
         * Typed as Any, so any object can be registered, but only those implementing
         * OnEditModeStateChangedListener are notified.
         */
        @JvmField
        val editModeStateChangedListeners = ArrayList<Any>()
        /**
         * Each sort-save task is a single shared instance, so disableEditMode cancels a running
         * one before handing it to the executor again.
         */
        val saveChaptersSort = UpdateTask(FilePickerCompatPreviewTask(kind = 5))
        val saveTitlesSort = UpdateTask(FilePickerCompatPreviewTask(kind = 6))
        @JvmField
        var initialized = false

        /**
         * Builds the storages and the lists in a fixed order, because each later step reads what
         * the earlier ones produced.
         */
        @JvmStatic
        fun init(context: Activity) {
            // Clearing first lets init run again without stacking duplicate storage entries.
            internalStorages.clear()
            sdStorages.clear()
            externalStorages.clear()
            val filesDir = context.filesDir
            val cacheDirInternal = context.cacheDir
            internalStorages.add(FolderStorage(filesDir, cacheDirInternal))
            val externalDataFolder = StorageCompat.getExternalApplicationFolder(context)
            // The SD cache folder is a cache/ directory in the parent of the external app folder.
            // When that parent is null or the directory cannot be created, the SD storage gets a
            // null cache folder and valid() returns false for it.
            val externalApplicationFolder = StorageCompat.getExternalApplicationFolder(context)?.parentFile
            sdStorages.add(
                FolderStorage(
                    externalDataFolder, if (externalApplicationFolder != null) {
                        val external = File(externalApplicationFolder, "cache/")
                        if (!external.exists()) {
                            if (!external.mkdirs()) {
                                Log.wtf("StorageCompat", "Cache folder cannot be created!")
                                null
                            } else external
                        } else external
                    } else null
                )
            )
            for (internalStorage in internalStorages) internalStorage.init()
            // An SD entry with a null data folder is never initialized, so isInProtect stays false
            // for it, but valid() still fails on the null folder.
            for (sdStorage in sdStorages) if (sdStorage.dataFolder != null) sdStorage.init()
            for (externalStorage in externalStorages) externalStorage.init()
            if (sdStorages[0].valid()) anyExternalAvailable = true
            // SD becomes preferred only when save_on_sd is on and the SD storage validated. If the
            // setting is on but SD is not valid, preferred keeps its current value, which starts
            // at 1.
            if (!ApplicationSettingsManager.settings.getBoolean("save_on_sd", false)) {
                preferred = 1
            } else if (anyExternalAvailable) preferred = 2
            // When the uncategorized folder on internal storage has no info.json yet, one is
            // written with an English default name. titles[0] is then given the localized name
            // below.
            if (internalStorages[0].valid()) {
                val uncategorizedFolder = File(
                    internalStorages[0].dataFolder, "unpacked/not_categorized"
                )
                if (!File(uncategorizedFolder, "info.json").exists()) {
                    val bundle = Bundle().apply {
                        putString("name", "Uncategorized")
                    }
                    updateJSON(
                        1, File(
                            getApplicationDataFolder(1), "unpacked/not_categorized"
                        ), bundle, null
                    )
                }
            }
            // Titles must exist before selectedTitleObject is chosen from them, and the chapters
            // come from that selection, so regenerateList(2) runs only after the selection is set.
            regenerateList(1)
            titles[0].name = context.resources.getString(R.string.uncategorized)
            val lastOpenTitle =
                ApplicationSettingsManager.positionSettings.getInt("title_num", -1)
            // A saved index that is out of range falls back to 0; for example, 7 with only 3
            // titles left selects title 0. The value -1 is the default when nothing was saved.
            selectedTitleObject =
                titles[if (lastOpenTitle == -1 || lastOpenTitle >= titles.size) 0 else lastOpenTitle]
            regenerateList(2)
            regenerateList(4)
            regenerateList(3)
            initialized = true
        }

        @JvmStatic
        fun regenerateList(listType: Int) {
            // Type 1 rebuilds titles from the unpacked folders, 2 rebuilds the chapters of the
            // selected title, 3 the ad filter words and 4 the bug logs. Any other value does
            // nothing.
            when (listType) {
                1 -> {
                    titles.clear()
                    // Recreates the uncategorized entry when its info.json has gone missing since
                    // init. The JSON is written only when mkdirs actually created the folder.
                    if (internalStorages[0].valid() && !File(
                            internalStorages[0].dataFolder, "unpacked/not_categorized/info.json"
                        ).exists()
                    ) {
                        if (File(
                                internalStorages[0].dataFolder, "unpacked/not_categorized"
                            ).mkdirs()
                        ) {
                            val bundle = Bundle().apply {
                                putString("name", "Uncategorized")
                            }
                            updateJSON(
                                1, File(
                                    getApplicationDataFolder(1), "unpacked/not_categorized"
                                ), bundle, null
                            )
                        }
                    }
                    // Names starting with a dot are skipped, which also hides the folders that
                    // deleteFolder moves aside under unpacked.
                    val folderNames = File(
                        getApplicationDataFolder(1),
                        "unpacked"
                    ).list(FilenameFilter { dir, name -> !name.startsWith(".") && File(dir, name).isDirectory })
                    if (folderNames != null) {
                        for (folderName in folderNames) {
                            // A title gathers the folder of the same name from internal storage
                            // and, when SD is available, from SD, creating the SD copy if it is
                            // missing. paths[0] is internal and paths[1] is SD. If creating the SD
                            // folder fails, the title keeps only its internal path.
                            val paths = ArrayList<File>()
                            paths.add(
                                File(
                                    getApplicationDataFolder(1), "unpacked/$folderName"
                                )
                            )
                            val secondPlace = File(
                                getApplicationDataFolder(2), "unpacked/$folderName"
                            )
                            if (anyExternalAvailable && !secondPlace.exists()) {
                                if (secondPlace.mkdirs()) {
                                    paths.add(secondPlace)
                                }
                            } else if (anyExternalAvailable) paths.add(secondPlace)
                            titles.add(ImprovedTitleInfo(paths))
                        }
                        // On API 26 and later, Collections.sort uses the CopyOnWriteArrayList's
                        // own sort. Older versions sort a plain copy and swap the contents back,
                        // because the list's iterator does not support set.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) Collections.sort(titles) else {
                            val tempTitles = ArrayList(titles)
                            tempTitles.sort()
                            titles.clear()
                            titles.addAll(tempTitles)
                        }
                    }
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) Collections.sort(titles) else {
                        val tempTitles = ArrayList(titles)
                        tempTitles.sort()
                        titles.clear()
                        titles.addAll(tempTitles)
                    }
                }
                2 -> {
                    ImprovedChapterInfo.generate(chapters, selectedTitleObject)
                    sortChapters(chapters)
                }
                3 -> {
                    // The setting holds words separated by ';', so "a;b;" yields ["a", "b"]. Empty
                    // pieces from a trailing or doubled separator are dropped.
                    val text =
                        ApplicationSettingsManager.settings.getString("ad_filter_words", "[mangalib.me];")!!
                    ads.clear()
                    val tempAds = text.split(";")
                    for (tempAd in tempAds) {
                        if (tempAd.isEmpty()) continue
                        ads.add(tempAd)
                    }
                }
                4 -> {
                    // Logs from the internal bugs folder and, when SD is available, the SD one are
                    // collected into one list and sorted together.
                    val folders = ArrayList<File>()
                    folders.add(
                        File(
                            getApplicationDataFolder(1), "bugs"
                        )
                    )
                    if (anyExternalAvailable) folders.add(
                        File(
                            getApplicationDataFolder(2), "bugs"
                        )
                    )
                    bugs.clear()
                    for (folder in folders) {
                        val logFiles = folder.listFiles(FileFilter { it.isFile && it.name.endsWith(".txt") })
                        for (log in logFiles) bugs.add(BugInfo(log))
                    }
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) Collections.sort(bugs) else {
                        val tempBugs = ArrayList(bugs)
                        tempBugs.sort()
                        bugs.clear()
                        bugs.addAll(tempBugs)
                    }
                }
            }
        }

        /**
         * Does the file and PDF rendering work on the calling thread and posts only the resulting
         * image to the view on the main thread.
         */
        fun loadChapterIcon(
            folderManager: ImprovedFolderManager,
            titleNum: Int,
            chapterNum: Int,
            previewPage: Int,
            shapeableImageView: ShapeableImageView
        ) {
            val context = folderManager.activity
            val trimmedChapters = ImprovedChapterInfo.generateTrimmed(titles[titleNum])
            // chapterNum is 1-based here, so chapterNum 1 reads trimmedChapters[0].
            val chapterObject = trimmedChapters[chapterNum - 1]
            try {
                // The preview page is clamped to the last page: with pages = 12, a previewPage of
                // 20 becomes 11. A chapter with no pages shows the placeholder book icon instead.
                if (chapterObject.pages > 0) {
                    val files = generatePathsArray(chapterObject.path)
                    // type 5 is a PDF chapter
                    if (chapterObject.type == 5) {
                        // Below LOLLIPOP there is no PdfRenderer, so a PDF chapter's view is left
                        // unchanged.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            val renderer = PdfRenderer(
                                ParcelFileDescriptor.open(
                                    File(chapterObject.path, files[0]),
                                    ParcelFileDescriptor.MODE_READ_ONLY
                                )
                            )
                            val icon = IconGenerator.generateIcon(
                                1,
                                renderer,
                                previewPage.coerceAtMost(chapterObject.pages - 1)
                            )
                            renderer.close()
                            AsyncExecutor.executeOnMainThread(
                                Runnable { shapeableImageView.setImageBitmap(icon) }
                            )
                        }
                    } else {
                        val icon = IconGenerator.generateIcon(
                            1,
                            File(
                                chapterObject.path,
                                files[previewPage.coerceAtMost(chapterObject.pages - 1)]
                            )
                        )
                        AsyncExecutor.executeOnMainThread(
                            Runnable { shapeableImageView.setImageBitmap(icon) }
                        )
                    }
                } else AsyncExecutor.executeOnMainThread { shapeableImageView.setImageDrawable(
                    colorizeDrawable(
                        context, R.drawable.book_small_icon, R.color.divider_color
                    )
                ) }
            } catch (e: Exception) {
                // Any failure while opening or rendering falls back to the same placeholder icon
                // used for an empty chapter.
                Log.e(
                    "FolderManager", "ImprovedFolderManager#editTitleIcon() throws error", e
                )
                AsyncExecutor.executeOnMainThread { shapeableImageView.setImageDrawable(
                    colorizeDrawable(context, R.drawable.book_small_icon, R.color.divider_color)
                ) }
            }
        }

        /**
         * Runs the storage task directly on the caller's thread rather than through AsyncExecutor.
         */
        fun removeFileFromStorageSpace(file: File) {
            ImprovedFolderManagerStorageTask(file, 0).run()
        }

        /**
         * Merges the keys present in bundle into the folder's info.json and keeps the keys the
         * bundle lacks. valueType 2 maps chapter keys and 1 maps title keys; any other value
         * rewrites the file unchanged. The listener gets onFail when reading, parsing or writing
         * throws, and onSuccess after the write.
         */
        @JvmStatic
        fun updateJSON(
            valueType: Int, file: File, bundle: Bundle, listener: OperationResultListener?
        ) {
            var parsedObject: JSONObject? = null
            if (File(file, "info.json").exists()) {
                try {
                    // The file is memory-mapped and decoded with the platform default charset,
                    // which is UTF-8 on Android.
                    val json = FileInputStream(File(file, "info.json")).use { reader ->
                        val rChannel = reader.channel
                        val map = rChannel.map(
                            FileChannel.MapMode.READ_ONLY, 0, rChannel.size()
                        )
                        val charset = Charset.defaultCharset()
                        charset.decode(map).toString()
                    }
                    parsedObject = JSONObject(json)
                } catch (e: Exception) {
                    Log.e("FolderManager", "FolderManager#updateJSON() generates an error", e)
                    listener?.onFail(e)
                    return
                }
            }
            // When info.json is missing, merging starts from an empty object, so the first write
            // creates the file.
            val storedObject = parsedObject ?: JSONObject()
            try {
                when (valueType) {
                    // Bundle keys are renamed on the way in. For example, name = "Ch 1" with sort
                    // = 3 stores {"chapterName":"Ch 1","sortNum":3} on top of whatever the file
                    // already held.
                    2 -> {
                        if (bundle.containsKey("name")) storedObject.put(
                            "chapterName", bundle.getString("name")
                        )
                        if (bundle.containsKey("sort")) storedObject.put(
                            "sortNum", bundle.getInt("sort")
                        )
                        if (bundle.containsKey("page")) storedObject.put(
                            "lastBitmapNum", bundle.getInt("page")
                        )
                        if (bundle.containsKey("maxScrolled")) storedObject.put(
                            "scrollLength", bundle.getInt("maxScrolled")
                        )
                        if (bundle.containsKey("scrolledUntil")) storedObject.put(
                            "scrollY", bundle.getInt("scrolledUntil")
                        )
                    }
                    1 -> {
                        if (bundle.containsKey("name")) storedObject.put(
                            "titleName", bundle.getString("name")
                        )
                        if (bundle.containsKey("sort")) storedObject.put(
                            "sortNum", bundle.getInt("sort")
                        )
                        if (bundle.containsKey("link")) storedObject.put(
                            "titleLink", bundle.getString("link")
                        )
                        if (bundle.containsKey("originalName")) storedObject.put(
                            "titleOriginalName", bundle.getString("originalName")
                        )
                        if (bundle.containsKey("isPreviewCustom")) storedObject.put(
                            "previewCustom", bundle.getBoolean("isPreviewCustom")
                        )
                        if (bundle.containsKey("chapterPreviewPage")) storedObject.put(
                            "previewChaptersPageNum", bundle.getInt("chapterPreviewPage")
                        )
                        if (bundle.containsKey("titlePreviewChapter")) storedObject.put(
                            "previewChapterNum", bundle.getInt("titlePreviewChapter")
                        )
                        if (bundle.containsKey("titlePreviewPage")) storedObject.put(
                            "previewChapterPageNum", bundle.getInt("titlePreviewPage")
                        )
                    }
                }
                // The whole object is written back through FileWriter, which also uses the default
                // charset, matching the read above.
                val writer = FileWriter(File(file, "info.json"))
                writer.append(storedObject.toString())
                writer.flush()
                writer.close()
                listener?.onSuccess()
            } catch (e: Exception) {
                Log.e("FolderManager", "FolderManager#updateJSON() generates an error", e)
                listener?.onFail(e)
            }
        }

        /**
         * Replaces the savedSites array in internet.json with title.savedSites, skipping null
         * entries, and keeps any other keys already in the file. An unreadable or unparsable file
         * is treated as an empty object, and write errors are only logged.
         */
        fun updateInternetJSON(file: File, title: ImprovedTitleInfo) {
            var parsedObject: JSONObject?
            if (File(file, "internet.json").exists()) {
                val json = try {
                    FileInputStream(File(file, "internet.json")).use { stream ->
                        val channel = stream.channel
                        val map = channel.map(
                            FileChannel.MapMode.READ_ONLY, 0, channel.size()
                        )
                        Charset.defaultCharset().decode(map).toString()
                    }
                } catch (e: Exception) {
                    Log.e(
                        "FolderManager", "FolderManager#updateInternetJSON() generates an error", e
                    )
                    null
                }
                parsedObject = try {
                    JSONObject(json)
                } catch (e: Exception) {
                    null
                }
            } else parsedObject = null
            val storedObject = parsedObject ?: JSONObject()
            try {
                val jsonSites = JSONArray()
                for (site in title.savedSites.filterNotNull()) {
                    // Each site becomes one object. A site with latestId 5 and download ids 1 and
                    // 2 is written as {"latestId":5,"url":...,"downloadIds":[1,2]}.
                    val jsonSite = JSONObject()
                    jsonSite.put("latestId", site.latestId)
                    jsonSite.put("url", site.url)
                    val jsonDownloadIds = JSONArray()
                    for (id in site.downloadIds) jsonDownloadIds.put(id)
                    jsonSite.put("downloadIds", jsonDownloadIds)
                    jsonSites.put(jsonSite)
                }
                storedObject.put("savedSites", jsonSites)
                val writer = FileWriter(File(file, "internet.json"))
                writer.append(storedObject.toString())
                writer.flush()
                writer.close()
            } catch (e: Exception) {
                Log.e("FolderManager", "FolderManager#updateInternetJSON() generates an error", e)
            }
        }

        /**
         * Uses the same API-level split as the title sort: in place on API 26 and later, otherwise
         * through a copy.
         */
        fun sortChapters(chapterList: CopyOnWriteArrayList<ImprovedChapterInfo>) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) chapterList.sort() else {
                val tempChapters = ArrayList(chapterList)
                tempChapters.sort()
                chapterList.clear()
                chapterList.addAll(tempChapters)
            }
        }

        /**
         * Selecting the current title does nothing. Otherwise the old title's running chapter
         * update tasks are cancelled, the chapter list is rebuilt for the new title, and the index
         * is committed synchronously so that init can restore it.
         */
        @JvmStatic
        fun selectTitle(titleNum: Int) {
            if (!compareWithSelectedTitle(titleNum)) {
                selectedTitleObject = titles[titleNum]
                for (chapter in chapters) {
                    val updateTask = chapter.updateTask
                    if (updateTask.isRunning) updateTask.cancel()
                }
                regenerateList(2)
                ApplicationSettingsManager.positionSettings.edit().putInt("title_num", titleNum).commit()
            }
        }

        /**
         * Type 1 is internal storage, 2 is SD and 4 is the preferred storage. Type 3 logs and
         * returns null, like any unknown type.
         */
        @JvmStatic
        fun getApplicationDataFolder(type: Int): File? =
            when (type) {
                1 -> internalStorages[0].dataFolder
                2 -> sdStorages[0].dataFolder
                3 -> {
                    Log.wtf("FolderManager", "External devices do not supported in this version")
                    null
                }
                4 -> getPreferredStorage(0).dataFolder
                else -> null
            }

        /**
         * Uses the same type numbering as getApplicationDataFolder but returns the cache folder.
         */
        @JvmStatic
        fun getApplicationCacheFolder(type: Int): File? =
            when (type) {
                1 -> internalStorages[0].cacheFolder
                2 -> sdStorages[0].cacheFolder
                3 -> {
                    Log.wtf("FolderManager", "External devices do not supported in this version")
                    null
                }
                4 -> getPreferredStorage(0).cacheFolder
                else -> null
            }

        /**
         * Unlike the folder getters, this returns no null. Type 3 and unknown types log and fall
         * back to the internal storage at index.
         */
        @JvmStatic
        fun getStorage(type: Int, index: Int): FolderStorage =
            when (type) {
                1 -> internalStorages[index]
                2 -> sdStorages[index]
                3 -> {
                    Log.wtf("FolderManager", "External devices do not supported in this version")
                    internalStorages[index]
                }
                4 -> getPreferredStorage(index)
                else -> {
                    Log.wtf("FolderManager", "Do you really want to get unknown in FolderManager#getStorage()?")
                    internalStorages[index]
                }
            }

        /**
         * index selects within the preferred list, and init builds only index 0 in each list.
         */
        fun getPreferredStorage(index: Int): FolderStorage =
            when (preferred) {
                1 -> internalStorages[index]
                2 -> sdStorages[index]
                3 -> {
                    Log.wtf("FolderManager", "External devices do not supported in this version")
                    internalStorages[index]
                }
                else -> {
                    Log.wtf("FolderManager", "Do you really want to get preferred in FolderManager#getPreferredStorage()?")
                    internalStorages[index]
                }
            }

        /**
         * Uses the provider's DISPLAY_NAME from the first row, and falls back to the URI's last
         * path segment when the query returns no cursor.
         */
        fun getFileName(resolver: ContentResolver, uri: Uri): String {
            val cursor = resolver.query(uri, null, null, null, null)
            val sb = if (cursor != null) {
                val nameIndex = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME)
                cursor.moveToFirst()
                StringBuilder(cursor.getString(nameIndex))
            } else java.lang.StringBuilder(uri.lastPathSegment!!)
            cursor?.close()
            return sb.toString()
        }

        /**
         * For comic-book archives (MIME starting with application/vnd.comicbook or
         * application/x-cb), the archive is extracted into chapter-unpack-cache. The Title element
         * of its ComicInfo.xml, or else the Name element, becomes the chapter name. Other files,
         * archives without either element, and any exception all yield the trimmed file name.
         */
        fun getChapterName(resolver: ContentResolver, uri: Uri): String {
            val defaultName = getTrimmedFileName(resolver, uri)
            return if (LegacyCompat.getMimeType(getFileName(resolver, uri))
                    .startsWith("application/vnd.comicbook") || LegacyCompat.getMimeType(
                    getFileName(resolver, uri)
                ).startsWith("application/x-cb")
            ) {
                try {
                    val cbChaptersFolder = File(
                        getApplicationCacheFolder(4),
                        "chapter-unpack-cache"
                    )
                    if (!cbChaptersFolder.exists() && !cbChaptersFolder.mkdirs()) Log.e(
                        "FolderManager", "Unpack cache folder cannot be created"
                    )
                    val cbStream = resolver.openInputStream(uri)!!
                    // The provider's stream must actually be a FileInputStream; any other stream
                    // type throws here and the trimmed name is returned.
                    decompressSpecifiedFile(cbStream as FileInputStream, cbChaptersFolder)
                    cbStream.close()
                    // Only the top level of the extraction folder is searched, and the file name
                    // is matched case-insensitively.
                    val comicInfos = cbChaptersFolder.listFiles(
                        FileFilter { it.name.equals("ComicInfo.xml", ignoreCase = true) }
                    )
                    if (comicInfos != null && comicInfos.isNotEmpty()) {
                        val factory = DocumentBuilderFactory.newInstance().apply {
                            isIgnoringElementContentWhitespace = true
                            // Entity references in the archive's XML are not expanded while
                            // parsing.
                            isExpandEntityReferences = false
                        }
                        val document = factory.newDocumentBuilder().parse(comicInfos[0])

                        val trimmedName = getTrimmedFileName(resolver, uri)
                        if (document.getElementsByTagName("Title").length > 0) document.getElementsByTagName(
                            "Title"
                        ).item(0).textContent else {
                            if (document.getElementsByTagName("Name").length > 0) document.getElementsByTagName(
                                "Name"
                            ).item(0).textContent else trimmedName
                        }
                    } else defaultName
                } catch (e: Exception) {
                    Log.e(
                        "FolderManager",
                        "ImprovedFolderManager#getChapterName() throws this, when try get name",
                        e
                    )
                    defaultName
                }
            } else defaultName
        }

        /**
         * Builds a chapter name from the display name in three steps: drop the last extension, cut
         * ad words, then cut the selected title's name or original name followed by a space. For
         * example, "Title Ch 1.v2.cbz" with the selected title "Title" and no ad words becomes "Ch
         * 1.v2". A name without a dot gives an empty result.
         */
        fun getTrimmedFileName(resolver: ContentResolver, uri: Uri): String {
            val cursor = resolver.query(uri, null, null, null, null)
            val sb = if (cursor != null) {
                val nameIndex = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME)
                cursor.moveToFirst()
                StringBuilder(cursor.getString(nameIndex))
            } else java.lang.StringBuilder(uri.lastPathSegment!!)
            cursor?.close()
            // dropLastWhile removes empty trailing pieces, so "a.b." splits to ["a", "b"] and the
            // loop keeps just "a".
            val extensionSplitted = sb.toString().split("\\.".toRegex()).dropLastWhile { it.isEmpty() }

            val dotsSb = java.lang.StringBuilder()
            for (i in 0 until extensionSplitted.size - 1) if (i < extensionSplitted.size - 2) {
                dotsSb.append(extensionSplitted[i])
                dotsSb.append(".")
            } else {
                dotsSb.append(extensionSplitted[i])
            }
            // With multi removal off, only the first matching ad word is removed. With it on, each
            // word in ads is removed once, at its first occurrence.
            val isMultiRemoveAdEnabled =
                ApplicationSettingsManager.settings.getBoolean("multi_remove_ad_enabled", true)
            if (ApplicationSettingsManager.settings.getBoolean("remove_ad", true)) {
                for (ad in ads) {
                    if (dotsSb.toString()
                            .contains(ad)
                    ) {
                        val start = dotsSb.indexOf(ad)
                        dotsSb.delete(start, start + ad.length)
                        if (!isMultiRemoveAdEnabled) break
                    }
                }
            }
            // At most one of the two names is removed, and only its first occurrence. The display
            // name is tried before the original name.
            if (dotsSb.toString().contains(selectedTitleObject.name + " ") && ApplicationSettingsManager.settings.getBoolean(
                    "remove_title_name", true
                )
            ) {
                val start = dotsSb.indexOf(selectedTitleObject.name + " ")
                dotsSb.delete(start, start + (selectedTitleObject.name + " ").length)
            } else if (selectedTitleObject.originalName.isNotEmpty() && dotsSb.toString()
                    .contains((selectedTitleObject.originalName + " "))
                && ApplicationSettingsManager.settings.getBoolean("remove_title_name", true)
            ) {
                val start = dotsSb.indexOf((selectedTitleObject.originalName + " "))
                dotsSb.delete(
                    start, start + (selectedTitleObject.originalName + " ").length
                )
            }
            return dotsSb.toString()
        }

        /**
         * Returns false for an out-of-range index instead of throwing; otherwise compares with
         * equals against titles[selected].
         */
        fun compareWithSelectedTitle(selected: Int) =
            if (selected >= 0 && selected < titles.size) selectedTitleObject.equals(titles[selected]) else false

        @JvmStatic
        fun getSelectedTitleIndex(): Int = titles.indexOf(selectedTitleObject)

        /**
         * Property form of getSelectedTitleIndex. It is -1 when the selected object is no longer
         * in titles.
         */
        val selectedTitleIndex: Int @JvmName("selectedTitleIndex") get() = getSelectedTitleIndex()

        /**
         * Snapshots the three lists so that disableEditMode with saveData false can restore them.
         * The listener list is walked on a worker thread, and each notifier is posted to the main
         * thread.
         */
        @JvmStatic
        fun enableEditMode() {
            cachedChapters.addAll(chapters)
            cachedTitles.addAll(titles)
            cachedAds.addAll(ads)

            AsyncExecutor.execute(Runnable {
                for (listener in editModeStateChangedListeners) {
                    if (listener is OnEditModeStateChangedListener) AsyncExecutor.executeOnMainThread(EditModeStateNotifier(listener, 1))
                }
            })
        }

        /**
         * Either restores the snapshots, discarding any in-memory reordering, or with saveData
         * restarts the shared sort-save task for titles (type 1) or chapters (type 2). The
         * snapshots are cleared in both cases, which is what makes isInEditMode turn false for
         * non-empty lists.
         */
        @JvmStatic
        fun disableEditMode(type: Int, saveData: Boolean) {
            if (!saveData) {
                chapters.clear()
                titles.clear()

                titles.addAll(cachedTitles)
                chapters.addAll(cachedChapters)
                ads.clear()
                ads.addAll(cachedAds)
            } else when (type) {
                1 -> {
                    if (saveTitlesSort.isRunning) saveTitlesSort.cancel()
                    AsyncExecutor.execute(saveTitlesSort)
                }
                2 -> {
                    if (saveChaptersSort.isRunning) saveChaptersSort.cancel()
                    AsyncExecutor.execute(saveChaptersSort)
                }
            }
            cachedTitles.clear()
            cachedChapters.clear()
            cachedAds.clear()

            AsyncExecutor.execute(Runnable {
                for (listener in editModeStateChangedListeners) {
                    if (listener is OnEditModeStateChangedListener) AsyncExecutor.executeOnMainThread(EditModeStateNotifier(listener, 0))
                }
            })
        }

        /**
         * Edit mode is inferred from the caches: each list must have a snapshot or be empty. With
         * 3 titles, 0 chapters and 0 ads, it is true only when cachedTitles is non-empty; with all
         * lists empty it reports true.
         */
        @JvmStatic
        fun isInEditMode(): Boolean =
            (cachedChapters.isNotEmpty() || chapters.isEmpty()) && (cachedTitles.isNotEmpty() || titles.isEmpty()) && (cachedAds.isNotEmpty() || ads.isEmpty())

        /**
         * Checks the archive contents, reserves the next chapter-N folder and writes that
         * chapter's info.json from unpackingData. ChapterUnpackListener receives the result of
         * that write. Callback calls are posted to the main thread.
         */
        @JvmStatic
        fun addChapter(
            context: Activity, file: Uri, unpackingData: Bundle, callback: ChapterAddCallback
        ) {
            val mimeType = LegacyCompat.getMimeType(getFileName(context.contentResolver, file))
            // only archives need their contents checked
            if (!mimeType.startsWith("application/pdf") && !mimeType.startsWith("text/")) {
                var hasValidFile = false
                try {
                    // look for the first image or text file in the archive root
                    val stream = context.contentResolver.openInputStream(file)!!
                    // listFiles reads the provider stream as a FileInputStream. A stream of
                    // another type throws, and the file is reported as incorrect.
                    val filePaths = listFiles(stream as FileInputStream, mimeType)
                    stream.close()
                    for (filePath in filePaths) {
                        val filePathMime = filePath.mimeType
                        if (filePath.isInRoot && (filePathMime.startsWith("image/") || filePathMime.startsWith(
                                "text/"
                            ))
                        ) {
                            hasValidFile = true
                            break
                        }
                    }
                } catch (e: Exception) {
                    Log.e(
                        "FolderManager",
                        "ImprovedFolderManager#addChapter() throws exception and chapter not created, skips",
                        e
                    )
                    AsyncExecutor.executeOnMainThread(Runnable { callback.onIncorrectFile() })
                    return
                }
                if (!hasValidFile) {
                    // chapter broken
                    AsyncExecutor.executeOnMainThread(Runnable { callback.onIncorrectFile() })
                    return
                }
            }
            val unpackOnSD = unpackingData.getBoolean("unpackOnSD")
            // With unpackOnSD set, paths[1] is used, which exists only when SD was available while
            // the title list was built.
            val titlePath = if (unpackOnSD) titles[unpackingData.getInt("title")].paths[1]!!.path else titles[unpackingData.getInt(
                "title"
            )].paths[0]!!.path
            try {
                // internal_last_id is a running counter in the manager settings. With value 7 the
                // folder is chapter-7 and the counter becomes 8, and the counter advances only
                // after the folder is created.
                val lastChapterPlace = ApplicationSettingsManager.managerSettings.getInt(
                    "internal_last_id", 0
                )
                val chapterFolder = File(
                    titlePath, "chapter-$lastChapterPlace/"
                )
                if (!chapterFolder.mkdirs()) throw RuntimeException("Folder cannot be created!")
                ApplicationSettingsManager.managerSettings.edit().putInt("internal_last_id", lastChapterPlace + 1)
                    .apply()
                val unpackListener = ChapterUnpackListener(
                    titlePath, lastChapterPlace, unpackingData, callback, context, file
                )
                // Failures before this call go to callback.onError, while failures of the JSON
                // write itself go to the unpack listener.
                updateJSON(
                    2,
                    File(
                        titlePath, "chapter-${lastChapterPlace}/"
                    ),
                    unpackingData,
                    unpackListener
                )
            } catch (exception: Exception) {
                AsyncExecutor.executeOnMainThread(Runnable { callback.onError(exception) })
            }
        }

        /**
         * Rebuilds titles from disk and keeps the selection by position, not by identity. If the
         * old index is now out of range, the first title is selected.
         */
        @JvmStatic
        fun markCachedTitleListAsInvalidated() {
            val selected = getSelectedTitleIndex()
            // The name shown for titles[0] was set on the old object, so it is copied onto the
            // rebuilt one.
            val uncategorized = titles[0].name
            regenerateList(1)
            titles[0].name = uncategorized
            selectedTitleObject = titles[if (selected in titles.indices) selected else 0]
            regenerateList(2)
        }

        /**
         * Refreshes images without rebuilding the lists by calling update on every title and
         * chapter.
         */
        @JvmStatic
        fun markCachedImageListAsInvalidated() {
            for (title in titles) title.update()
            for (chapter in chapters) chapter.update()
        }

        /** After a delete: the lists are rebuilt, and the edit-mode listeners, told that editing has ended, redraw their rows. */
        @JvmStatic
        fun markCachedItemListsAsInvalidated() {
            markCachedTitleListAsInvalidated()
            // A copy is iterated so that the listener list can change while it is being walked.
            // The call is direct, so listeners run on the caller's thread.
            for (listener in ArrayList(editModeStateChangedListeners)) if (listener is OnEditModeStateChangedListener) listener.onStateChanged(false)
        }

        /**
         * Runs init on first use, then calls postCreate on each title. The shared live list itself
         * is returned.
         */
        @JvmStatic
        fun getAllLocalTitles(context: Activity): List<ImprovedTitleInfo> {
            if (!initialized) init(context)
            for (title in titles) title.postCreate()
            return titles
        }

        /**
         * Accepts a mixed selection of chapters and titles. A title at index 0, or one no longer
         * in the list, is skipped, and deleting the open title first selects index 0.
         */
        @JvmStatic
        fun deleteItems(items: MutableList<*>) {
            val deleted = ArrayList(items)
            // The selection read here is done with: cleared, so the next edit mode starts with none.
            AsyncExecutor.executeOnMainThread { items.clear() }
            for (item in deleted) {
                // As in ImprovedFolderManagerDeleteTask, the files go here and the lists shown change on the main thread.
                if (item is ImprovedChapterInfo) {
                    // For a chapter, the grandparent is the unpacked folder, so the aside copy
                    // lands outside the title folder under a dot name.
                    deleteFolder(item.path, item.path.parentFile!!.parentFile!!)
                    AsyncExecutor.executeOnMainThread { chapters.remove(item) }
                } else if (item is ImprovedTitleInfo && titles.indexOf(item) > 0) {
                    if (selectedTitleObject === item) selectTitle(0)
                    // Each storage copy of the title is moved aside inside its own unpacked
                    // folder, where the dot name keeps it out of regenerateList(1).
                    for (path in item.paths) deleteFolder(path!!.path, path.path.parentFile!!)
                    AsyncExecutor.executeOnMainThread { titles.remove(item) }
                }
            }
        }

        /** Moves [folder] aside to a hidden name in [aside] first, so that a save running beside the delete can't write a file back under its old path, then deletes it. */
        private fun deleteFolder(folder: File, aside: File) {
            // The nanoTime suffix gives each aside name a timestamp. If the rename fails, the
            // folder is deleted where it is.
            val moved = File(aside, ".deleted-${System.nanoTime()}")
            val target = if (folder.renameTo(moved)) moved else folder
            removeFileFromStorageSpace(target)
            delete(target)
        }

        /**
         * Records the preferred cache folder in lastTitlePath and installs a load listener owned
         * by folderManager, then opens the system image picker with request code 3. The picked
         * image comes back through the activity's onActivityResult.
         */
        @JvmStatic
        fun showTitleIconPicker(folderManager: ImprovedFolderManager, context: Activity) {
            lastTitlePath = getApplicationCacheFolder(4)
            FilePickerCompatPreviewTask.loadListener = object : FilePickerCompatPreviewTask.LoadListener {
                override val owner: Any = folderManager
                override fun onLoadFail() {}
            }
            context.startActivityForResult(
                Intent(Intent.ACTION_OPEN_DOCUMENT).addCategory(Intent.CATEGORY_OPENABLE).setType("image/*"), 3
            )
        }

        /**
         * Set by showTitleIconPicker to the preferred cache folder before the picker opens.
         */
        @JvmField var lastTitlePath: File? = null
        @JvmField var loadedBitmap: android.graphics.Bitmap? = null

        /**
         * Posts the position task to the main thread and writes the title bundle into the first
         * path's info.json. FolderOperationListener then refreshes the title, restores the cached
         * image for a custom preview, and uses chapterPreviewPage to decide whether chapter icons
         * reload.
         */
        @JvmStatic
        fun editTitleIcon(titleIndex: Int, unpackingData: Bundle, listener: MultiOperationsListener) {
            val isPreviewCustom = unpackingData.getBoolean("isPreviewCustom")
            val customPage = unpackingData.getInt("chapterPreviewPage")
            AsyncExecutor.executeOnMainThread(ImprovedFolderManagerPositionTask(listener, titleIndex))
            updateJSON(
                1,
                titles[titleIndex].paths[0]!!.path,
                unpackingData, FolderOperationListener(
                    isPreviewCustom,
                    titleIndex, listener, customPage
                )
            )
        }
    }

    fun deleteTitle(titleList: ArrayList<*>, listener: MultiOperationsListener) {
        // Items may be indexes or title objects. An object becomes its current index, or -1 if it
        // is gone.
        val titlesToDelete = ArrayList(titleList.map { it as? Int ?: titles.indexOf(it as ImprovedTitleInfo) })
        // A selection that contains index 0 is ignored entirely, so the uncategorized title is
        // never deleted this way.
        if (titlesToDelete.contains(0)) {
            return
        }

        // With the confirmation turned off in settings, the delete task starts on a worker thread
        // without the dialog.
        if (ApplicationSettingsManager.settings.getBoolean("do_not_show_delete", false)) {
            AsyncExecutor.execute(ImprovedFolderManagerDeleteTask(titlesToDelete, listener, 0))
            return
        }

        if (titlesToDelete.size > 1) {
            titleDeleteDialog.run {
                setTitle(
                    activity.resources.getString(
                        R.string.ttl_delete_titles_dialog, titlesToDelete.size
                    )
                )
                val msg = activity.resources.getString(
                    R.string.desc_delete_titles_dialog, titlesToDelete.size
                )
                setMessage(msg)
            }
        } else {
            titleDeleteDialog.run {
                setTitle(activity.resources.getString(R.string.ttl_delete_title_dialog))
                val msg = activity.resources.getString(R.string.desc_delete_title_dialog)
                setMessage(msg)
            }
        }
        // show() must come before getButton, because the dialog's buttons exist only after it has
        // been shown. The listener then replaces the default dismiss-on-click.
        titleDeleteDialog.show()
        titleDeleteDialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(
            ImprovedFolderManagerDeleteClickListener(this, titlesToDelete, listener, 1)
        )
    }

    /**
     * Follows the same flow as deleteTitle for chapters, but without the index-0 guard. Objects no
     * longer in the list map to -1.
     */
    fun deleteChapter(chapterList: ArrayList<*>, listener: MultiOperationsListener) {
        val chaptersToDelete = ArrayList(chapterList.map { it as? Int ?: chapters.indexOf(it as ImprovedChapterInfo) })
        if (ApplicationSettingsManager.settings.getBoolean("do_not_show_delete", false)) {
            AsyncExecutor.execute(
                ImprovedFolderManagerDeleteTask(chaptersToDelete, listener, 1)
            )
            return
        }

        if (chaptersToDelete.size > 1) {
            chapterDeleteDialog.run {
                setTitle(
                    activity.resources.getString(
                        R.string.ttl_delete_chapters_dialog, chaptersToDelete.size
                    )
                )
                val msg = activity.resources.getString(
                    R.string.desc_delete_chapters_dialog, chaptersToDelete.size
                )
                setMessage(msg)
            }
        } else {
            chapterDeleteDialog.run {
                setTitle(activity.resources.getString(R.string.ttl_delete_chapter_dialog))
                val msg = activity.resources.getString(R.string.desc_delete_chapter_dialog)
                setMessage(msg)
            }
        }
        chapterDeleteDialog.show()
        chapterDeleteDialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(
            ImprovedFolderManagerDeleteClickListener(this, chaptersToDelete, listener, 0)
        )
    }

    /**
     * Fills the reused edit dialog from chapters[chapterIndex]. The SD switch is on when the
     * chapter's storage is 2, and can only be changed when SD is available.
     */
    fun editChapter(chapterIndex: Int, listener: MultiOperationsListener) {
        chapterEditDialog.show()
        chapterEditDialog.findViewById<TextInputEditText>(R.id.new_name)!!.setText(chapters[chapterIndex].name)
        chapterEditDialog.findViewById<Spinner>(R.id.title_select)!!.run {
            adapter = titleSelectAdapter
            setSelection(getSelectedTitleIndex())
        }
        chapterEditDialog.findViewById<MaterialSwitch>(R.id.save_on_sd_switch)!!.run {
            isEnabled = anyExternalAvailable
            isChecked = chapters[chapterIndex].storage == 2
        }
        chapterEditDialog.getButton(AlertDialog.BUTTON_POSITIVE)
            .setOnClickListener(ImprovedFolderManagerEditClickListener(this, chapterIndex, listener, 1))
    }

    /**
     * Page numbers are shown 1-based and shifted by the skip_pages_begin offset: with offset 2 and
     * chapterIconPage 5, the field shows 4 (5 - 2 + 1). The offset is passed to the save listener
     * along with the fields.
     */
    fun editTitlePreview(titleIndex: Int, listener: MultiOperationsListener) {
        titleIconEditDialog.show()
        val offset = ApplicationSettingsManager.settings.getInt("skip_pages_begin", 0)
        val title = titles[titleIndex]
        val chaptersPage = titleIconEditView.findViewById<TextInputEditText>(R.id.chapters_icon_page).apply { setText("${title.chapterIconPage - offset + 1}") }
        val chapter = titleIconEditView.findViewById<TextInputEditText>(R.id.title_icon_chapter).apply { setText("${title.iconChapter + 1}") }
        val page = titleIconEditView.findViewById<TextInputEditText>(R.id.title_icon_page).apply { setText("${title.iconChapterPage - offset + 1}") }
        // The old listener is removed before isChecked is set, so restoring the saved state fires
        // nothing. The new listener is then called once by hand to apply the current state.
        val custom = titleIconEditView.findViewById<MaterialSwitch>(R.id.title_icon_custom_switch).apply { setOnCheckedChangeListener(null); isChecked = title.iconIsCustom }
        val refresher = ImprovedFolderManagerIconRefresher(this, chapter, page, custom, titleIndex, titleIconEditView.findViewById(R.id.title_icon))
        // Leaving either field refreshes the preview through the shared refresher.
        chapter.onFocusChangeListener = ImprovedFolderManagerFocusListener(0, refresher)
        page.onFocusChangeListener = ImprovedFolderManagerFocusListener(0, refresher)
        ImprovedFolderManagerIconCheckListener(this, titleIndex, refresher).also { custom.setOnCheckedChangeListener(it) }.onCheckedChanged(custom, custom.isChecked)
        titleIconEditDialog.getButton(AlertDialog.BUTTON_POSITIVE)
            .setOnClickListener(ImprovedFolderManagerPreviewClickListener(this, chaptersPage, chapter, page, custom, offset, titleIndex, listener))
    }

    /**
     * Reads chapterQuery[0] in both branches, so the queue must not be empty. getChapterName may
     * extract a whole comic archive, so this call can block. When the dialog is closed, the name
     * is handed to a CompatTask on the main thread. When it is open, the views are updated
     * directly, which needs the main thread.
     */
    @Synchronized
    fun nextInChapterQuery() {
        if (!chapterUnpackDialog.isShowing) {
            val name = getChapterName(activity.contentResolver, chapterQuery[0])
            AsyncExecutor.executeOnMainThread(CompatTask(this, 8, name))
        } else {
            chapterUnpackDialog.findViewById<TextInputEditText>(R.id.new_name)!!.setText(
                getChapterName(activity.contentResolver, chapterQuery[0])
            )
            chapterQueryOriginalName =
                chapterUnpackDialog.findViewById<TextInputEditText>(R.id.new_name)!!.text.toString()
            chapterUnpackDialog.getButton(AlertDialog.BUTTON_POSITIVE).isEnabled =
                chapterUnpackDialog.findViewById<TextInputEditText>(R.id.new_name)!!.text.toString()
                    .isNotEmpty()
            // With one or no URIs left there is nothing further in the queue, so the do-for-all
            // button is hidden.
            if (chapterQuery.size == 1 || chapterQuery.isEmpty())
                chapterUnpackDialog.findViewById<View>(R.id.do_for_all_button)!!.visibility = View.GONE
        }
    }

    /**
     * A callback with a boolean state and an optional payload. It differs from
     * OnEditModeStateChangedListener, which is the type the companion's notifications check for.
     */
    interface EditModeStateChangedListener {
        fun onStateChanged(type: Boolean, payload: Any? = null)
    }

    /**
     * Reads the six size figures once at construction. They are 0 before the first calculation.
     * After a failed one, the direct figures are -1 and the derived ones are 0.
     */
    class StorageSpaceInfo(storage: FolderStorage) {
        val total = storage.getStorageSize(FolderStorage.SizeType.TOTAL)
        val used = storage.getStorageSize(FolderStorage.SizeType.USED)
        val avail = storage.getStorageSize(FolderStorage.SizeType.AVAILABLE)
        val usedByApp = storage.getStorageSize(FolderStorage.SizeType.USED_BY_APP)
        val usedByAppData = storage.getStorageSize(FolderStorage.SizeType.USED_ONLY_BY_APP_DATA)
        val usedByAppCache = storage.getStorageSize(FolderStorage.SizeType.USED_ONLY_BY_APP_CACHE)
    }
}
