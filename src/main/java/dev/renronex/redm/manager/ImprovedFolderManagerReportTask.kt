/*
 * Runnable that delivers one result of a background operation to a listener. classId picks the
 * branch: 0 reports the start of a chapter with a Bundle, and 1 hands a page's text to a
 * PagesLoader's listener. 2 reports a failed chapter, and any other value reports a failed title.
 * Chapter and title positions are looked up by equality in the shared lists when the task runs,
 * not when it is built.
 */
package dev.renronex.redm.manager

import android.os.Bundle

import dev.renronex.redm.activities.reader.loader.PagesLoader
import dev.renronex.redm.activities.reader.loader.PagesLoader.Request
import dev.renronex.redm.manager.ImprovedFolderManager.Companion.chapters
import dev.renronex.redm.manager.ImprovedFolderManager.Companion.titles
import dev.renronex.redm.manager.listeners.MultiOperationsListener
import dev.renronex.redm.models.PageContent

import java.io.Serializable

class ImprovedFolderManagerReportTask(private val classId: Int, private val target: Any, private val payload: Serializable, private val extra: Any, private val index: Int) : Runnable {

    /**
     * This form always selects branch 1 and delivers a loaded page to the listener of the PagesLoader.
     */
    constructor(loader: PagesLoader, text: String, request: Request, position: Int) : this(1, loader, text, request, position)

    /**
     * The argument order differs from the primary constructor: kind becomes classId and detail
     * becomes extra, so a kind of 2 with an Exception yields a chapter failure.
     */
    constructor(listener: MultiOperationsListener, list: ArrayList<*>, position: Int, detail: Any, kind: Int) : this(kind, listener, list, detail, position)

    override fun run() {
        when (classId) {
            0 -> {
                // indexOf gives -1 if the item has left chapters by the time the task runs.
                val indexOf = chapters.indexOf((payload as ArrayList<*>)[index])
                (target as MultiOperationsListener).onOneBegin(indexOf, extra as Bundle)
            }
            1 -> {
                val loader = target as PagesLoader
                val text = payload as String
                val listener = loader.listener
                // If the loader has no listener at this point, the page is dropped.
                listener?.onRequestCompleted(PageContent(text), (extra as Request), index)
            }
            2 -> {
                (target as MultiOperationsListener).onOneFailed(chapters.indexOf((payload as ArrayList<*>)[index]), extra as Exception)
            }
            else -> {
                (target as MultiOperationsListener).onOneFailed(titles.indexOf((payload as ArrayList<*>)[index]), extra as Exception)
            }
        }
    }
}
