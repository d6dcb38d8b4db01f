package dev.renronex.redm.manager

import android.content.res.TypedArray
import android.util.SparseArray

import androidx.core.view.MenuHostHelper
import androidx.profileinstaller.`ProfileInstaller$$ExternalSyntheticLambda0`

import com.google.android.material.textfield.EndCompoundLayout

import dev.renronex.redm.helpers.AsyncExecutor
import dev.renronex.redm.internet.ChaptersDownloaderRunnable0
import dev.renronex.redm.manager.listeners.OperationResultListener

import java.io.File

import okhttp3.internal.http2.Settings

/**
 * The three constructors fill the same fields with different types. onFail and onSuccess work only
 * with the third form, where listener is a Settings and newPlacement is a File.
 */
class MoveOperationListener : OperationResultListener {

    /**
     * The value stays -1 when the single-argument constructor is used.
     */
    var newTitleNum: Int = -1

    val chapterNum: Int

    var newPlacement: Any?

    var listener: Any? = null

    constructor(i: Int) {
        chapterNum = i
        newPlacement = null
        listener = null
    }

    constructor(layout: EndCompoundLayout, helper: MenuHostHelper) {
        newPlacement = SparseArray<Any>()
        listener = layout
        val obtainStyledAttributes = helper.mMenuProviders as TypedArray
        chapterNum = obtainStyledAttributes.getResourceId(28, 0)
        newTitleNum = obtainStyledAttributes.getResourceId(52, 0)
    }

    constructor(i: Int, i1: Int, file: File, settings: Settings) {
        chapterNum = i
        newTitleNum = i1
        newPlacement = file
        listener = settings
    }

    override fun onFail(e: Exception) {
        val settings = listener as Settings
        val i = chapterNum
        // Both results are posted to the main thread, keyed by chapterNum.
        AsyncExecutor.executeOnMainThread(`ProfileInstaller$$ExternalSyntheticLambda0`(i, settings, e))
    }

    override fun onSuccess() {
        val file = newPlacement as File
        val settings: Settings = (listener) as Settings
        val i = chapterNum
        val i1 = newTitleNum
        AsyncExecutor.executeOnMainThread(ChaptersDownloaderRunnable0(i, i1, file, settings))
    }
}
