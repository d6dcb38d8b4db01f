/*
 * A Runnable, posted to the main thread, that gives the listener a StorageSpaceInfo snapshot of
 * the storage's current sizes.
 */
package dev.renronex.redm.manager.models

import dev.renronex.redm.manager.ImprovedFolderManager
import dev.renronex.redm.views.storagebars.StorageBar

class StorageCalculationNotifier(
    private val listener: StorageBar.Listener, private val storage: FolderStorage
) : Runnable {
    override fun run() {
        listener.onCalculationChanged(ImprovedFolderManager.StorageSpaceInfo(storage))
    }
}
