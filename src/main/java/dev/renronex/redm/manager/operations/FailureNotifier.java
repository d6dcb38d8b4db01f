/*
 * A Runnable that carries an exception to an OperationResultListener. It is built from the
 * listener, the exception and an int code. Both paths of the switch in run pass the exception to
 * onFail, so the code never changes the call.
 */
package dev.renronex.redm.manager.operations;

import dev.renronex.redm.manager.listeners.OperationResultListener;

public final class FailureNotifier implements Runnable {
    public final int classId;
    public final OperationResultListener listener;
    public final Exception exception;

    public FailureNotifier(OperationResultListener listener, Exception exception, int classId) {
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
