/*
 * Holds one internet title's fields read from a Bundle, each key falling back to a default when
 * absent, and orders titles by their integer sort value so a list sorts ascending; the listener
 * list starts empty.
 */
package dev.renronex.redm.internet.models

import android.os.Bundle
import dev.renronex.redm.activities.main.InternetTitleListener

class InternetTitleInfo (bundle: Bundle) : Comparable<InternetTitleInfo> {

    val eventsListeners = arrayListOf<InternetTitleListener>()

    var name: String = "Mystery Internet Title (?)"
    var link: String = ""
    var originalName: String = ""
    var iconLink: String = ""
    var latestVolume: String = ""
    var latestChapter: String = ""
    val sort: Int

    init {
        name = bundle.getString("name", "Mystery Internet Title (?)")
        link = bundle.getString("link", "")
        originalName = bundle.getString("originalName", "")
        iconLink = bundle.getString("iconLink", "")
        sort = bundle.getInt("sort", 0)
        this.latestVolume = bundle.getString("latestVolume", "")
        this.latestChapter = bundle.getString("latestChapter", "")
    }

    /**
     * Only sort decides order, so titles with equal sort compare as 0 even with different names;
     * sort 3 against 5 gives -1.
     */
    override fun compareTo(anotherTitle: InternetTitleInfo): Int {
        return when {
            this.sort < anotherTitle.sort -> -1
            this.sort == anotherTitle.sort -> 0
            else -> 1
        }

    }
}
