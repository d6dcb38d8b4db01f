package dev.renronex.redm.manager

import dev.renronex.redm.manager.models.FolderStorage

object ImprovedFolderManager {

    /**
     * Snapshot of all six sizes taken at construction; later recalculation does not change an
     * existing instance.
     */
    class StorageSpaceInfo(storage: FolderStorage) {
        val total = storage.getStorageSize(FolderStorage.SizeType.TOTAL)
        val used = storage.getStorageSize(FolderStorage.SizeType.USED)
        val avail = storage.getStorageSize(FolderStorage.SizeType.AVAILABLE)
        val usedByApp = storage.getStorageSize(FolderStorage.SizeType.USED_BY_APP)
        /**
         * Data-only size is derived as app total minus cache, e.g. 500 minus 120 gives 380.
         */
        val usedByAppData = storage.getStorageSize(FolderStorage.SizeType.USED_ONLY_BY_APP_DATA)
        val usedByAppCache = storage.getStorageSize(FolderStorage.SizeType.USED_ONLY_BY_APP_CACHE)
    }
}
