/*
 * Wraps a failure so it can be handed to an OperationResultListener later by whatever runs this
 * Runnable. Whatever classId holds, run calls onFail on the stored listener with the stored
 * exception.
 */
package dev.renronex.redm.manager.operations;

import dev.renronex.redm.manager.listeners.OperationResultListener;

public final class ExtractFailureNotifier implements Runnable {
    public final int classId;
    public final OperationResultListener listener;
    public final Exception exception;

    public ExtractFailureNotifier(OperationResultListener listener, Exception exception, int classId) {
        this.classId = classId;
        this.listener = listener;
        this.exception = exception;
    }

    @Override
    public final void run() {
        switch (classId) {
            case 0:
                this.listener.onFail(this.exception);
                break;
            default:
                this.listener.onFail(this.exception);
                break;
        }
    }
}
