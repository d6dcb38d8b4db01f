package dev.renronex.redm.activities.reader.loader

/**
 * PageLoadWorker posts this to the main thread when a page fails. The exception and request are
 * accepted but not kept.
 */
class PageFailedRunnable(
    private val loader: PagesLoader,
    e: Exception,
    request: PagesLoader.Request,
    taskNum: Int,
    private val kind: Int
) : Runnable {
    private val taskNum: Int

    init {
        this.taskNum = taskNum
    }

    /**
     * Only the chapter index reaches the listener. The exception is not forwarded, and all
     * identifiers behave the same.
     */
    override fun run() {
        when (kind) {
            0 -> loader.listener?.onRequestFailed(
                taskNum
            )

            1 -> loader.listener?.onRequestFailed(
                taskNum
            )

            else -> loader.listener?.onRequestFailed(
                taskNum
            )
        }
    }
}
