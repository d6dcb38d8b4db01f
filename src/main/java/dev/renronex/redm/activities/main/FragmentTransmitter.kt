package dev.renronex.redm.activities.main

import dev.renronex.redm.activities.main.fragments.titles.InsetsFragmentListener

/** Fragments on screen register here so MainActivity can re-inset them when the navigation bar changes. */
object FragmentTransmitter {
    /**
     * The element type admits null, so code reading entries must skip nulls.
     */
    @JvmField
    val listeners = ArrayList<InsetsFragmentListener?>()
}
