/*
 * Delivers one update event for a title to one listener on the main thread, chosen by classId.
 * Codes 0 and 2 call onUpdateStarted; 1, 3 and 5 call onUpdated; 6 redraws the view behind the
 * listener; any other value calls onUpdateFailed. ImprovedTitleInfo.update posts it with codes 0
 * and 1.
 */
package dev.renronex.redm.manager.models

import dev.renronex.redm.helpers.setText
import dev.renronex.redm.R
import dev.renronex.redm.activities.main.fragments.home.HomeFragment
import dev.renronex.redm.activities.main.fragments.titles.TitlesFragment
import dev.renronex.redm.adapters.TitlesAdapter
import dev.renronex.redm.adapters.ViewHolderListener

import kotlin.math.max

//Helper runnable that executes on update in titles
class TitleUpdateRunnable(
    @JvmField val info: ImprovedTitleInfo,
    @JvmField val listener: ViewHolderListener,
    @JvmField val classId: Int
) : Runnable {
    override fun run() {
        when (classId) {
            0 -> listener.onUpdateStarted(info)
            1 -> listener.onUpdated(info)
            2 -> listener.onUpdateStarted(info)
            3 -> listener.onUpdated(info)
            4 -> listener.onUpdateFailed(info)
            5 -> listener.onUpdated(info)
            // Case 6 casts listener.outer according to the listener's own classId: 0 is a
            // TitlesAdapter.ViewHolder card, 2 is the HomeFragment, 1 is left alone, and any other
            // value is taken as TitlesFragment. classId must match the real type of outer, or the
            // cast throws ClassCastException.
            6 -> {
                val holderListener = listener
                if (holderListener.classId == 0) {
                    val target = holderListener.outer as TitlesAdapter.ViewHolder
                    target.setAvailableStatus()
                    target.setInfoOnCard(info, true)
                } else if (holderListener.classId == 1) {

                } else if (holderListener.classId == 2) {
                    val target = holderListener.outer as HomeFragment
                    target.setTitleInfo(info, true)
                } else {
                    val target = holderListener.outer as TitlesFragment
                    // The card panel is filled only while the fragment's binding exists.
                    if (target.binding != null) {
                        target.hideManagementPanel(false)
                        setText(target.binding.titlesCardName, info.name)
                        // Shows completed/total (percent) using integer division, with the divisor
                        // raised to at least 1: 3 of 7 gives 3/7 (42%), and 0 chapters gives 0/0
                        // (0%).
                        setText(target.binding.titlesCardProgress, (info.chaptersCompleted
                            .toString() + "/" + info.chapters + " ("
                                + info.chaptersCompleted * 100 / max(info.chapters, 1) + "%)"))
                        // An empty link disables the open-link button and shows the no-link
                        // message instead.
                        if (!info.link.isEmpty()) {
                            setText(target.binding.titlesCardLink, info.link)
                            target.binding.titlesCardPanelOpenLink.isEnabled = true
                        } else {
                            setText(target.binding.titlesCardLink,
                                target.getString(R.string.msg_no_link))
                            target.binding.titlesCardPanelOpenLink.isEnabled = false
                        }
                    }
                }
            }

            else -> listener.onUpdateFailed(info)
        }
    }
}
