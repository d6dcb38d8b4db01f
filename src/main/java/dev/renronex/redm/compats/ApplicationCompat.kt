/*
 * Bundles the app's small background jobs and the device memory check. ApplicationTask is one
 * Runnable whose classId picks a job: clipboard copy, queuing picked chapter URIs, title JSON
 * updates, stream and file copies, a file move, or icon keyword matching. Its three untyped fields
 * hold that job's inputs and are cast back inside run, so the constructor order must match the
 * branch. Most jobs report back by posting TitleIconStorage.CallbackTask, CompatTask or
 * FailureNotifier through executeOnMainThread. RAMInfo and the companion read total RAM and
 * compare it with a threshold that depends on the API level.
 */
package dev.renronex.redm.compats

import android.app.Activity
import android.app.ActivityManager
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.View

import dev.renronex.redm.activities.main.MainOperationsListener
import dev.renronex.redm.adapters.TitlesAdapterListener
import dev.renronex.redm.helpers.AsyncExecutor.executeOnMainThread
import dev.renronex.redm.manager.ImprovedFolderManager
import dev.renronex.redm.manager.MoveOperationListener
import dev.renronex.redm.manager.listeners.OperationResultListener
import dev.renronex.redm.manager.models.ImprovedChapterInfo
import dev.renronex.redm.manager.models.ImprovedTitleInfo
import dev.renronex.redm.manager.operations.FailureNotifier
import dev.renronex.redm.storages.IconCheckListener
import dev.renronex.redm.storages.TitleIconStorage

import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.InputStream
import java.io.OutputStream
import java.util.ArrayList
import java.util.Locale

import dev.renronex.redm.helpers.getDrawableIcon
import dev.renronex.redm.helpers.delete
import dev.renronex.redm.helpers.copy

import dev.renronex.redm.internet.StatusLine
import dev.renronex.redm.models.ValuePair

class ApplicationCompat {
    // Runnable that performs one of several background or UI tasks, chosen by classId.
    class ApplicationTask : Runnable {
        /**
         * The three values are untyped, and what each holds depends on classId. For example, case
         * 8 reads f$0 as the source File, f$1 as the target File and f$2 as an
         * OperationResultListener.
         */
        @JvmField
        val `f$0`: Any?
        @JvmField
        val `f$1`: Any?
        @JvmField
        val `f$2`: Any?
        @JvmField
        val classId: Int

        /**
         * Stores i as classId with the three values unchanged, so callers must pass them in the
         * order the matching branch of run casts them.
         */
        constructor(firstValue: Any?, secondValue: Any?, thirdValue: Any?, i: Int) {
            classId = i
            `f$0` = firstValue
            `f$1` = secondValue
            `f$2` = thirdValue
        }

        /**
         * Fixes classId to 11 and stores the listener in f$0 and the name in f$1. This is the
         * reverse of the parameter order and matches what case 11 reads.
         */
        constructor(
            name: String,
            iconListener: IconCheckListener,
            activity: Activity
        ) {
            classId = 11
            `f$0` = iconListener
            `f$1` = name
            `f$2` = activity
        }


        /**
         * Each branch returns after its work, so only one job runs per instance. Any classId
         * without its own branch, including 12, falls to else, which casts the fields as listener,
         * Activity and ValuePair.
         */
        override fun run() {
            when (classId) {
                0 -> {
                    // f$1 becomes the clip label and f$2 the copied plain text.
                    val context = `f$0` as Context
                    (context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).setPrimaryClip(
                        ClipData.newPlainText(`f$1` as String?, `f$2` as String?)
                    )
                    return
                }
                5 -> {
                    // The listener is attached before any URI is queued, so nextInChapterQuery
                    // below already has a receiver.
                    val folderManager = `f$0` as ImprovedFolderManager
                    folderManager.chapterQueryListener = `f$1` as MainOperationsListener
                    val intent = `f$2` as Intent
                    // Any action other than the picker's own string takes the standard path. Only
                    // intents carrying that action read URIs from the "data" string array in
                    // extras.
                    if ("backport.picker.finished" != intent.action
                        && intent.action?.equals("backport.picker.finished") != true
                    ) {
                        // Below API 19 this path adds nothing, yet nextInChapterQuery is still
                        // called below. At 19 and above, every ClipData item is queued for a
                        // multi-select result, and intent.data is queued for a single pick.
                        if (Build.VERSION.SDK_INT >= 19) {
                            if (intent.clipData != null) {
                                for (i in 0 until intent.clipData!!.itemCount) {
                                    folderManager.chapterQuery.add(
                                        intent.clipData!!.getItemAt(i).uri
                                    )
                                }
                            } else {
                                folderManager.chapterQuery.add(intent.data)
                            }
                        }
                    } else {
                        // Each string is parsed into a Uri, so the extras must hold a non-null
                        // "data" array with no null entries, or the !! throws.
                        for (string in intent.extras!!.getStringArray("data")!!) {
                            folderManager.chapterQuery.add(Uri.parse(string!!))
                        }
                    }
                    // Processing of the collected queue starts only after every URI from this
                    // intent has been added.
                    folderManager.nextInChapterQuery()
                    return
                }
                6 -> {
                    run {
                        val selectedTitles = ArrayList<ImprovedTitleInfo>()
                        // f$0 holds Int indices into ImprovedFolderManager.titles. They are turned
                        // into title objects first, and each position is found again later with
                        // indexOf.
                        for (titleIndex in `f$0` as ArrayList<*>) {
                            selectedTitles.add(
                                ImprovedFolderManager.titles[titleIndex as Int]
                            )
                        }
                        var position = 0
                        val titlesListener = `f$1` as TitlesAdapterListener
                        while (position < selectedTitles.size) {
                            // The main-thread callback and the JSON update for item position are both
                            // queued before moving on. The f$2 bundle list must hold at least as
                            // many entries as there are selected titles.
                            val begun = ImprovedFolderManager.titles.indexOf(selectedTitles[position])
                            executeOnMainThread { titlesListener.onOneBegin(begun, null) }
                            // Mode 1 is sent with the title's first path and the matching Bundle.
                            // StatusLine gets the whole selection and the current position with
                            // code 3.
                            ImprovedFolderManager.updateJSON(
                                1,
                                ImprovedFolderManager.titles[
                                    ImprovedFolderManager.titles.indexOf(
                                        selectedTitles[position]
                                    )
                                ].paths[0]!!.path,
                                (`f$2` as ArrayList<Bundle>)[position],
                                StatusLine(selectedTitles, position, titlesListener, 3)
                            )
                            position++
                        }
                        // This is posted once, after the loop has issued an updateJSON call for
                        // every selected title.
                        executeOnMainThread { titlesListener.onAllCompleted() }
                    }
                    return
                }
                7 -> {
                    // Copies the stream into the file in 1024-byte chunks. read returns -1 at end
                    // of stream, and that ends the loop.
                    val inputStream = `f$0` as InputStream
                    val file = `f$1` as File
                    val operationResultListener = `f$2` as OperationResultListener
                    try {
                        val fileOutputStream = FileOutputStream(file)
                        val buffer = ByteArray(1024)
                        while (true) {
                            val read = inputStream.read(buffer)
                            if (read <= 0) {
                                break
                            }
                            fileOutputStream.write(buffer, 0, read)
                        }
                        inputStream.close()
                        fileOutputStream.close()
                        // Both streams are closed before success code 6 is posted. Any exception
                        // during the copy goes to FailureNotifier with code 0 instead.
                        executeOnMainThread(
                            TitleIconStorage.CallbackTask(
                                6,
                                operationResultListener
                            )
                        )
                    } catch (e: Exception) {
                        executeOnMainThread(FailureNotifier(operationResultListener, e, 0))
                    }
                    return
                }
                8 -> {
                    val sourceFile = `f$0` as File
                    val targetFile = `f$1` as File
                    val resultListener = `f$2` as OperationResultListener
                    try {
                        // The copy helper does the whole job. Success posts CallbackTask 3, and
                        // any exception posts CompatTask 16 with the exception.
                        copy(sourceFile, targetFile)
                        executeOnMainThread(
                            TitleIconStorage.CallbackTask(
                                3,
                                resultListener
                            )
                        )
                    } catch (e2: Exception) {
                        executeOnMainThread(
                            CompatTask(
                                resultListener,
                                16,
                                e2
                            )
                        )
                    }
                    return
                }
                9 -> {
                    val sourceFile = `f$0` as File
                    val outputStream = `f$1` as OutputStream
                    // Writes the file into an OutputStream owned by the caller. This task closes
                    // that stream itself on success.
                    val xmlListener = `f$2` as FilePickerCompatListener

                    var fileInputStream: FileInputStream
                    val buffer: ByteArray
                    fileInputStream = try {
                        FileInputStream(sourceFile)
                    } catch (e3: Exception) {
                        // If the source cannot be opened, the job reports CompatTask 18 and
                        // returns before reading anything.
                        executeOnMainThread(
                            CompatTask(
                                xmlListener,
                                18,
                                e3
                            )
                        )
                        return
                    }
                    buffer = ByteArray(1024)
                    while (true) {
                        try {
                            val read = fileInputStream.read(buffer)
                            if (read <= 0) {
                                // At end of input both streams are closed and CallbackTask 5 is
                                // posted. A read or write error instead posts CompatTask 18 and
                                // stops the loop.
                                fileInputStream.close()
                                outputStream.close()
                                executeOnMainThread(
                                    TitleIconStorage.CallbackTask(
                                        5,
                                        xmlListener
                                    )
                                )
                                return
                            }
                            outputStream.write(buffer, 0, read)
                        } catch (e4: Exception) {
                            executeOnMainThread(
                                CompatTask(
                                    xmlListener,
                                    18,
                                    e4
                                )
                            )
                            return
                        }
                    }
                }
                10 -> {
                    val sourceFile = `f$0` as File
                    val targetFile = `f$1` as File
                    val moveListener = `f$2` as MoveOperationListener
                    try {
                        // The target directory tree is created first, so copy has somewhere to
                        // write.
                        if (!targetFile.exists()) {
                            targetFile.mkdirs()
                        }
                        copy(sourceFile, targetFile)
                        // The source is deleted only after copy returns without throwing. If the
                        // copy fails, the source stays and CompatTask 17 is posted; success posts
                        // CallbackTask 4.
                        delete(sourceFile)
                        executeOnMainThread(
                            TitleIconStorage.CallbackTask(
                                4,
                                moveListener
                            )
                        )
                    } catch (e5: Exception) {
                        executeOnMainThread(
                            CompatTask(
                                moveListener,
                                17,
                                e5
                            )
                        )
                    }
                    return
                }
                11 -> {
                    run {
                        val titleName = `f$1` as String
                        val iconListener = `f$0` as IconCheckListener
                        val activity = `f$2` as Activity
                        var anyMatch = false
                        // Matching ignores case: a title "Dark Knight" matches the keyword
                        // "knight" in a set whose set is not -1. Sets whose set value is -1 never
                        // match.
                        for (iconSet in TitleIconStorage.list) {
                            for (keyword in iconSet.values as Array<String>) {
                                if (titleName.lowercase(Locale.getDefault())
                                        .contains(keyword.lowercase(Locale.getDefault())) && iconSet.set != -1
                                ) {
                                    executeOnMainThread(ApplicationTask(iconListener, activity, iconSet, 12))
                                    anyMatch = true
                                    // This break leaves only the keyword loop, so the remaining
                                    // icon sets are still checked. Each matching set posts its own
                                    // classId 12 task.
                                    break
                                }
                            }
                        }
                        // CallbackTask 0 is posted only when no set matched at all.
                        if (!anyMatch) {
                            executeOnMainThread(
                                TitleIconStorage.CallbackTask(
                                    0,
                                    iconListener
                                )
                            )
                        }
                    }
                    return
                }
                else -> {
                    // Handles the classId 12 tasks posted by case 11. It resolves the matched
                    // ValuePair's set into a drawable and passes it to onFind.
                    run {
                        (`f$0` as IconCheckListener).onFind(
                            getDrawableIcon(
                                `f$1` as Activity,
                                (`f$2` as ValuePair).set
                            )
                        )
                    }
                }
            }
        }
    }

    // Flags the device as low on memory when its total RAM (in bytes) is at or below the threshold for its API level.
    class RAMInfo {
        @JvmField
        val isLowMemory: Boolean

        /**
         * Bands by API level. For example, on API 29 a device with exactly 2147483648 bytes is
         * flagged, because each band up to 31..35 uses an inclusive bound. From API 36 on, the
         * value must be below 4294967296.
         */
        constructor(totalMemory: Long) {
            isLowMemory = if (Build.VERSION.SDK_INT <= 18) {
                totalMemory <= 805306368L
            } else if (Build.VERSION.SDK_INT in 19..20) {
                totalMemory <= 536870912L
            } else if (Build.VERSION.SDK_INT in 21..23) {
                totalMemory <= 1073741824L
            } else if (Build.VERSION.SDK_INT in 24..27) {
                totalMemory <= 1610612736L
            } else if (Build.VERSION.SDK_INT in 28..30) {
                totalMemory <= 2147483648L
            } else if (Build.VERSION.SDK_INT in 31..35) {
                totalMemory <= 3221225472L
            } else {
                totalMemory < 4294967296L
            }
        }
    }
    companion object {
        /** Set at start from the total RAM; read where heavy drawing is avoided on weak devices. */
        @JvmField
        var isLowMemoryDevice = false

        @JvmStatic
        fun getTotalPhysicalRAM(context: Context): RAMInfo {
            // ActivityManager fills MemoryInfo in place. Its totalMem is the total RAM in bytes,
            // which RAMInfo compares against its thresholds.
            val memoryInfo = ActivityManager.MemoryInfo()
            (context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager).getMemoryInfo(memoryInfo)
            // Returns a new RAMInfo without updating isLowMemoryDevice. Callers must copy
            // isLowMemory into that flag themselves.
            return RAMInfo(memoryInfo.totalMem)
        }
    }
}
