/*
 * Holds one storage location's data and cache folders, creates the folder layout inside the data
 * folder and measures disk usage in the background. init makes the unpacked,
 * unpacked/not_categorized and bugs folders, sets isInProtect when one cannot be made or an
 * exception is thrown, and then calls recalculateSpaces. recalculateSpaces sums the files under
 * both folders on a worker thread, stores the totals in the size fields and posts a
 * StorageCalculationNotifier for each registered listener to the main thread. getStorageSize
 * derives the used figures from those fields.
 */
package dev.renronex.redm.manager.models

import android.util.Log

import dev.renronex.redm.helpers.AsyncExecutor
import dev.renronex.redm.views.storagebars.StorageBar

import java.io.File
import java.util.concurrent.CopyOnWriteArrayList

import dev.renronex.redm.helpers.Util

class FolderStorage(val dataFolder: File?, val cacheFolder: File?) {
    enum class SizeType { TOTAL, USED, AVAILABLE, USED_BY_APP, USED_ONLY_BY_APP_DATA, USED_ONLY_BY_APP_CACHE }
    /**
     * Once this is true, recalculateSpaces does nothing and valid() returns false.
     */
    var isInProtect = false

    var isStorageCalculated = false
        private set
    var availableSize = 0L
    var totalSize = 0L
    var usedSizeByApp = 0L
    var usedSizeByAppCache = 0L

    /**
     * USED is total minus available, and USED_ONLY_BY_APP_DATA is the app total minus the cache.
     * For example, total 64000 and available 16000 give 48000 used.
     */
    fun getStorageSize(type: SizeType) =
        when (type) {
            SizeType.AVAILABLE -> availableSize
            SizeType.TOTAL -> totalSize
            SizeType.USED -> totalSize - availableSize
            SizeType.USED_BY_APP -> usedSizeByApp
            SizeType.USED_ONLY_BY_APP_DATA -> usedSizeByApp - usedSizeByAppCache
            SizeType.USED_ONLY_BY_APP_CACHE -> usedSizeByAppCache
        }

    // Bars add and remove listeners on the main thread while recalculateSpaces reads them.
    val listeners = CopyOnWriteArrayList<StorageBar.Listener>()

    fun addListener(listener: StorageBar.Listener) {
        listeners.add(listener)
    }

    fun init() {
        try {
            File(dataFolder, "unpacked").apply {
                if (!this.exists() && !this.mkdir()) {
                    Log.e("FolderStorage", "Main folder cannot be created!")
                    isInProtect = true

                    // Returning here skips recalculateSpaces, so isStorageCalculated stays false
                    // for this storage.
                    return
                }

                File(this, "not_categorized").apply {
                    if (!this.exists() && !this.mkdir()) {
                        Log.e("FolderStorage", "Main not_categorized folder cannot be created!")
                        isInProtect = true

                        return
                    }
                }
            }

            File(dataFolder, "bugs").also {
                if (!it.exists() && !it.mkdir()) {
                    Log.e(javaClass.simpleName, "Bug folder cannot be created!")
                    // A missing bugs folder still lets init reach recalculateSpaces, but the flag
                    // makes that call do nothing.
                    isInProtect = true
                }
            }
        } catch (e: Exception) {
            Log.e(javaClass.simpleName, "One of the storages cannot be initialized", e)
            isInProtect = true
        }

        recalculateSpaces()
    }

    fun recalculateSpaces() {
        if (!isInProtect) AsyncExecutor.execute {
            try {
                var dataSize = 0L

                cacheFolder?.listFiles()?.let { files ->
                    for (i in files.indices) {
                        dataSize += calculateFolderUsedSpace(files[i].absoluteFile)
                    }
                }

                // Total and free space are read from the cache folder's partition. A null
                // cacheFolder ends in the catch block with every size set to -1.
                totalSize = cacheFolder!!.totalSpace
                availableSize = cacheFolder.freeSpace
                usedSizeByAppCache = dataSize
                dataSize = 0L

                dataFolder?.listFiles()?.let { files ->
                    for (i in files.indices) {
                        dataSize += calculateFolderUsedSpace(files[i].absoluteFile)
                    }
                }

                // usedSizeByApp includes the cache sum, so the data-only figure is recovered by
                // subtraction.
                usedSizeByApp = usedSizeByAppCache + dataSize
                isStorageCalculated = true
                for (listener in listeners) AsyncExecutor.executeOnMainThread(StorageCalculationNotifier(listener, this@FolderStorage))
            } catch (e: Exception) {
                Log.e(javaClass.simpleName, "Error occurred during recalculation:", e)
                e.printStackTrace()

                totalSize = -1L
                availableSize = -1L
                usedSizeByAppCache = -1L
                usedSizeByApp = -1L

                // After a failure the listeners are dropped, so bars registered before now are not
                // notified by later recalculations.
                listeners.clear()
            }
        }
    }

    override fun toString() = StringBuilder().apply {
        append("Folder storage:\n")
        append("- Application data folder: ")
        append(dataFolder?.absolutePath)
        append("\n")
        append("- Application cache folder: ")
        append(cacheFolder?.absolutePath)
        append("\n")
        append("- Is in error?: ")
        append(isInProtect)
        append("\n")
        append("- Is calculated?: ")
        append(isStorageCalculated)
        append("\n")

        if (isStorageCalculated) {
            append("- Storage (available / total, used): ")
            append(Util.autoFormatMemoryValue(availableSize))
            append(" / ")
            append(Util.autoFormatMemoryValue(totalSize))
            append(", ")
            append(Util.autoFormatMemoryValue(totalSize - availableSize))
            append("\n")
            append("- Usage by application (total: data, cache): ")
            append(Util.autoFormatMemoryValue(usedSizeByApp))
            append(": ")
            append(Util.autoFormatMemoryValue(usedSizeByApp - usedSizeByAppCache))
            append(", ")
            append(Util.autoFormatMemoryValue(usedSizeByAppCache))
        }
    }.toString()

    fun valid() = dataFolder != null && cacheFolder != null && !isInProtect

    companion object {
        /**
         * Adds each entry's size recursively to the folder's own length. A folder holding files of
         * 100 and 50 bytes gives folder.length() + 150. A plain file gives only its length, and a
         * directory that cannot be listed counts only itself.
         */
        fun calculateFolderUsedSpace(folder: File): Long {
            var dataSize = 0L

            if (folder.isDirectory) {
                val files = folder.listFiles()

                if (files != null) {
                    var i = 0

                    while (i < files.size) {
                        dataSize += calculateFolderUsedSpace(files[i++])
                    }
                }
            }

            return folder.length() + dataSize
        }

    }
}
