package dev.renronex.redm.activities.reader.loader

class PagesLoaderRunnable9(
    private val loader: PagesLoader,
    e: Exception,
    request: PagesLoader.Request,
    pageNumber: Int,
    private val _fallbackIdentifier: Int
) : Runnable {
    private val pageNumber: Int

    init {
        this.pageNumber = pageNumber
    }

    /**
     * Only the page number reaches the listener. The exception is not forwarded, and all
     * identifiers behave the same.
     */
    override fun run() {
        when (_fallbackIdentifier) {
            0 -> loader.listener?.onRequestFailed(
                pageNumber
            )

            1 -> loader.listener?.onRequestFailed(
                pageNumber
            )

            else -> loader.listener?.onRequestFailed(
                pageNumber
            )
        }
    }
}
