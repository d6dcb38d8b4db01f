package dev.renronex.redm.manager.operations;

import androidx.cardview.widget.CardView$1;

public final class FilesOperations$$ExternalSyntheticLambda15 implements Runnable {
    public final int classId;
    public final CardView$1 listener;
    public final Exception exception;

    /**
     * Holds the failure so it can be reported later, typically from another thread, via run.
     */
    public FilesOperations$$ExternalSyntheticLambda15(CardView$1 listener, Exception exception, int classId) {
        this.classId = classId;
        this.listener = listener;
        this.exception = exception;
    }

    @Override
    public final void run() {
        // Both branches forward the stored exception to onFail, so any classId value gives the
        // same result.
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
