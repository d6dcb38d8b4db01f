/*
 * Runnable that reports one position to a MultiOperationsListener: classId 0 calls onOneBegin, and
 * any other value refreshes titles[position] and then calls onOneCompleted.
 */
package dev.renronex.redm.manager

import dev.renronex.redm.manager.listeners.MultiOperationsListener

class ImprovedFolderManagerPositionTask(private val position: Int, private val adapter: MultiOperationsListener, private val classId: Int): Runnable {
    /**
     * This constructor takes the listener first and always uses classId 0.
     */
    constructor(adapter: MultiOperationsListener, position: Int): this(position, adapter, 0)

    override fun run() {
        when (classId) {
            0 -> {
                adapter.onOneBegin(position, null)
            }

            1 -> {
                ImprovedFolderManager.titles[position].update()
                adapter.onOneCompleted(position)
            }

            else -> {
                ImprovedFolderManager.titles[position].update()
                adapter.onOneCompleted(position)
            }
        }
    }
}
