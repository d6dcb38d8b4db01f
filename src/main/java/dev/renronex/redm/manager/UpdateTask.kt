package dev.renronex.redm.manager

/** Runs [action] once per run(); cancel() interrupts a run in progress. */
class UpdateTask(private val action: Runnable) : Runnable {
    @Volatile
    var isRunning = false
        private set
    @Volatile
    private var thread: Thread? = null

    /**
     * This does nothing when no run is active.
     */
    fun cancel() {
        thread?.interrupt()
    }

    override fun run() {
        isRunning = true
        thread = Thread.currentThread()
        try {
            action.run()
        } finally {
            thread = null
            // This clears the interrupt flag, so a cancel() late in the run does not reach what
            // the thread runs next.
            Thread.interrupted()
            isRunning = false
        }
    }
}
