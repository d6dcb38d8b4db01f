package dev.renronex.redm.manager

import dev.renronex.redm.manager.listeners.OperationResultListener

/** Result of ImprovedFolderManager.addChapter for one picked file. */
interface ChapterAddCallback : OperationResultListener {
    fun onIncorrectFile()
    fun onError(e: Exception)
    /**
     * Called only for a chapter of the selected title, before unpacking starts.
     */
    fun onBegin()
}
