/*
 * Runnable that reports chapter query progress to the folder manager's chapterQueryListener:
 * classId 0 signals a skipped chapter, and any other value signals that the newest chapter began.
 */
package dev.renronex.redm.manager

class ChapterQueryProgressTask(private val callback: ChapterQueryAddCallback, private val classId: Int): Runnable {

    override fun run() {
        when (classId) {
            0 -> {
                when (callback.classId) {
                    // If chapterQueryListener is null, the elvis returns from run and nothing is
                    // reported.
                    0 -> callback.folderManager.chapterQueryListener?.onOneSkipped() ?: return
                    else -> callback.folderManager.chapterQueryListener?.onOneSkipped() ?: return
                }
            }

            else -> {
                when (callback.classId) {
                    // The index is the last slot of ImprovedFolderManager.chapters: with 5
                    // chapters it is 4, and with none it is -1.
                    0 -> callback.folderManager.chapterQueryListener?.onOneBegin(ImprovedFolderManager.chapters.size - 1, null)
                    else -> callback.folderManager.chapterQueryListener?.onOneBegin(ImprovedFolderManager.chapters.size - 1, null)
                }
            }
        }

    }

}
