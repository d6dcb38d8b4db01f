package dev.renronex.redm.manager

import android.app.Activity
import android.os.Bundle

import androidx.profileinstaller.`ProfileInstaller$$ExternalSyntheticLambda0`

import dev.renronex.redm.adapters.ChaptersAdapterListener
import dev.renronex.redm.compats.ApplicationCompatRunnable1
import dev.renronex.redm.helpers.AsyncExecutor
import dev.renronex.redm.manager.listeners.OperationResultListener
import dev.renronex.redm.manager.models.ImprovedChapterInfo
import dev.renronex.redm.manager.models.ImprovedTitleInfo.Path

import java.io.File

import okhttp3.internal.http2.Settings

class ChapterMoveListener(private val bundleExtra: Bundle, private val chapterList: ArrayList<Any>, private val index: Int, activity: Activity, private val bundleList: ArrayList<Any>, private val listener: ChaptersAdapterListener) : OperationResultListener {

    override fun onFail(e: Exception) {
        // The failure goes through branch 2 of ImprovedFolderManagerRunnable52, which calls
        // onOneFailed on the main thread.
        AsyncExecutor.executeOnMainThread(ImprovedFolderManagerRunnable52(listener, chapterList, index, e, 2))
    }

    override fun onSuccess() {
        // When "move" is true the chapter folder is relocated to another title. Otherwise the
        // chapter is only refreshed and completion is posted on the main thread.
        if (bundleExtra.getBoolean("move")) {
            val indexOf = chapters.indexOf(chapterList[index])
            val bundle = bundleList[index] as Bundle
            val settings = Settings(indexOf, this)
            val chapterInfo = chapters[indexOf] as ImprovedChapterInfo
            // Status flag 4 is set on the chapter before the move is queued.
            if ((chapterInfo.status and 4) == 0) {
                chapterInfo.status = chapterInfo.status or 4
            }
            val z = bundle.getBoolean("unpackOnSD")
            val i1 = bundle.getInt("title")
            // unpackOnSD selects paths[1] of the destination title and otherwise paths[0]. The
            // chapter's folder name is kept.
            val file: File = if (z) {
                File((titles[i1].paths[1] as Path).path, (chapters[indexOf] as ImprovedChapterInfo).path.name)
            } else {
                File((titles[i1].paths[0] as Path).path, (chapters[indexOf] as ImprovedChapterInfo).path.name)
            }
            removeFileFromStorageSpace((chapters[indexOf] as ImprovedChapterInfo).path)
            ImprovedFolderManagerRunnable36(1, file).run()
            val path = (chapters[indexOf] as ImprovedChapterInfo).path
            val o = MoveOperationListener(indexOf, i1, file, settings)
            // The move runs off the main thread. Its listener receives the chapter index, the
            // destination title and the target file.
            AsyncExecutor.execute(ApplicationCompatRunnable1(path, file, o, 10))
        } else {
            val indexOf = chapters.indexOf(chapterList[index])
            (chapters[indexOf] as ImprovedChapterInfo).update()
            AsyncExecutor.executeOnMainThread(`ProfileInstaller$$ExternalSyntheticLambda0`(listener, chapterList, index, 7))
        }
    }
}
