/*
 * A TimerTask that calls onSuccess on its PhotoViewAttacherCallback when it is fired. Both switch
 * paths make the same call, so classId does not change the outcome.
 */
package dev.renronex.redm.manager.operations;

import dev.renronex.photoview.PhotoViewAttacherCallback;

import java.util.TimerTask;

public final class SuccessTimerTask extends TimerTask {
    public final int classId;
    public final PhotoViewAttacherCallback listener;

    public SuccessTimerTask(PhotoViewAttacherCallback listener, int classId) {
        this.classId = classId;
        this.listener = listener;
    }

    @Override
    public final void run() {
        switch (classId) {
            case 0:
                this.listener.onSuccess();
                break;
            default:
                this.listener.onSuccess();
                break;
        }
    }
}
