/*
 * Runnable that tells an OnEditModeStateChangedListener the edit mode state: classId 0 passes
 * false, and any other value passes true.
 */
package dev.renronex.redm.manager

import dev.renronex.redm.manager.listeners.OnEditModeStateChangedListener

class EditModeStateNotifier(private val listener: OnEditModeStateChangedListener, private val classId: Int) : Runnable {

    override fun run() {
        when (classId) {
            0 -> listener.onStateChanged(false)
            else -> listener.onStateChanged(true)
        }
    }
}
