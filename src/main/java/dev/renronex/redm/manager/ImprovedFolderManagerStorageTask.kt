/*
 * Updates the app's space accounting for the storage that holds a file: classId 0 subtracts the
 * file's size, and any other value adds it. The storage is found by path prefix and its used size
 * is changed. Total and usable space are then reread from the data folder, and each listener of
 * that storage is notified through a StorageCalculationNotifier posted with executeOnMainThread.
 */
package dev.renronex.redm.manager

import dev.renronex.redm.helpers.AsyncExecutor
import dev.renronex.redm.manager.models.FolderStorage
import dev.renronex.redm.manager.models.StorageCalculationNotifier

import java.io.File

class ImprovedFolderManagerStorageTask(private val file: File, private val classId: Int): Runnable {

    override fun run() {
        when (classId) {
            0 -> {
                // SD storages are checked before other external storages, and the first storage
                // whose dataFolder parent path prefixes the file path wins; with no match, or no
                // external storage available, the default storage at index 0 is used.
                var storageIndex = 0
                // 1 = default storage, 2 = SD storage, 3 = other external storage
                var locationCode = 1
                if (ImprovedFolderManager.anyExternalAvailable) {
                    for (storage in ImprovedFolderManager.sdStorages) {
                        if (file.absolutePath.startsWith(storage.dataFolder!!.parentFile.absolutePath)) {
                            locationCode = 2
                            // E.g. a file under the second SD storage's folder yields locationCode
                            // 2 and storageIndex 1.
                            storageIndex = ImprovedFolderManager.sdStorages.indexOf(storage)
                            break
                        }
                    }
                    if (locationCode == 1) {
                        for (storage in ImprovedFolderManager.externalStorages) {
                            if (file.absolutePath.startsWith(storage.dataFolder!!.parentFile.absolutePath)) {
                                locationCode = 3
                                storageIndex = ImprovedFolderManager.externalStorages.indexOf(storage)
                                break
                            }
                        }
                    }
                }
                val storage =
                    ImprovedFolderManager.getStorage(locationCode, storageIndex)
                // A protected storage returns here, leaving every size unchanged and notifying no
                // listener.
                if (storage.isInProtect) return
                val usedSpaceValue = storage.usedSizeByApp
                // The folder size is computed once, and a file under cacheFolder also lowers
                // usedSizeByAppCache; e.g. a 40 MB cache folder lowers both values by 40 MB, while
                // one outside the cache lowers only usedSizeByApp.
                storage.usedSizeByApp = usedSpaceValue - if (file.absolutePath.startsWith(storage.cacheFolder!!.absolutePath)) {
                    val folderSize = FolderStorage.calculateFolderUsedSpace(file)
                    storage.usedSizeByAppCache -= folderSize
                    folderSize
                } else FolderStorage.calculateFolderUsedSpace(file)
                val path = storage.dataFolder!!
                // totalSpace and usableSpace come from the partition of the data folder, and they
                // are 0 if that path does not name a partition.
                storage.totalSize = path.totalSpace
                storage.availableSize = path.usableSpace
                // Each listener gets its own notifier.
                for (listener in storage.listeners) {
                    AsyncExecutor.executeOnMainThread(
                        StorageCalculationNotifier(listener, storage)
                    )
                }
                return
            }

            else -> {
                var storageIndex = 0
                // 1 = default storage, 2 = SD storage, 3 = other external storage
                var locationCode = 1
                if (ImprovedFolderManager.anyExternalAvailable) {
                    for (storage in ImprovedFolderManager.sdStorages) {
                        if (file.absolutePath.startsWith(storage.dataFolder!!.parentFile.absolutePath)) {
                            locationCode = 2
                            storageIndex = ImprovedFolderManager.sdStorages.indexOf(storage)
                            break
                        }
                    }
                    if (locationCode == 1) {
                        for (storage in ImprovedFolderManager.externalStorages) {
                            if (file.absolutePath.startsWith(storage.dataFolder!!.parentFile.absolutePath)) {
                                locationCode = 3
                                storageIndex = ImprovedFolderManager.externalStorages.indexOf(storage)
                                break
                            }
                        }
                    }
                }
                val storage =
                    ImprovedFolderManager.getStorage(locationCode, storageIndex)
                // The same protection check applies here: no change and no notification.
                if (storage.isInProtect) return
                val usedSpaceValue = storage.usedSizeByApp
                // Here the size is added, so a 40 MB cache folder raises usedSizeByApp and
                // usedSizeByAppCache by 40 MB each.
                storage.usedSizeByApp = usedSpaceValue + if (file.absolutePath.startsWith(storage.cacheFolder!!.absolutePath)) {
                    val folderSize = FolderStorage.calculateFolderUsedSpace(file)
                    storage.usedSizeByAppCache += folderSize
                    folderSize
                } else FolderStorage.calculateFolderUsedSpace(file)
                val path = storage.dataFolder!!
                storage.totalSize = path.totalSpace
                storage.availableSize = path.usableSpace
                for (listener in storage.listeners) {
                    AsyncExecutor.executeOnMainThread(
                        StorageCalculationNotifier(listener, storage)
                    )
                }
                return
            }
        }
    }
}
