package dev.renronex.redm.activities.reader.loader;

import java.util.concurrent.Future;

/**
 * Runs the page worker on the loader's executor, and runs it again while requests are left, so a
 * request queued as the worker ends is not stranded.
 */
public final class PageLoadTask {
    public volatile boolean isRunning = false;
    private Future<?> future = null;
    private final Runnable task;

    public PageLoadTask(PageLoadWorker worker) {
        task = () -> {
            do {
                // isRunning is volatile so other threads see whether the worker is active. The
                // finally block clears it even when the worker throws.
                isRunning = true;
                try {
                    worker.run();
                } finally {
                    isRunning = false;
                }
            } while (!worker.loader.getRequests().isEmpty() && !Thread.currentThread().isInterrupted());
        };
    }

    public void cancel() {
        // cancel(true) interrupts the thread, which ends both the worker loop and the rerun loop.
        if (future != null) future.cancel(true);
    }

    public Future<?> getFuture() {
        return future;
    }

    public void setFuture(Future<?> future) {
        this.future = future;
    }

    public Runnable getTask() {
        return task;
    }
}
