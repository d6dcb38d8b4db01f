/*
 * execute runs a task on a shared cached pool, which reuses idle threads and otherwise adds new
 * ones without limit; executeOnMainThread posts the task to the main looper through a Handler made
 * lazily.
 */
package dev.renronex.redm.helpers

import android.os.Handler
import android.os.Looper
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

object AsyncExecutor {
    private val pool: ExecutorService = Executors.newCachedThreadPool()
    private val handler by lazy { Handler(Looper.getMainLooper()) }

    @JvmStatic
    fun execute(runnable: Runnable) {
        pool.execute(runnable)
    }

    @JvmStatic
    fun executeOnMainThread(runnable: Runnable) {
        handler.post(runnable)
    }
}
