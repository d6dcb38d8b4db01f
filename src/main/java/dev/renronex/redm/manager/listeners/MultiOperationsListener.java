package dev.renronex.redm.manager.listeners;

import android.os.Bundle;

/**
 * Callbacks for the UI about the progress of multiple operations
 * (onAllCompleted, onOneBegin, onOneCompleted).
 */
public interface MultiOperationsListener {
    /**
     * Triggered when all operations are finished.
     */
    void onAllCompleted();

    /**
     * Triggered when one operation begins.
     * @param selected operation index
     * @param data data about this operation
     */
    void onOneBegin(int selected, Bundle data);

    /**
     * Triggered when one operation is completed.
     * @param selected operation index
     */
    void onOneCompleted(int selected);

    default void onOneFailed(int selected, Exception e) {}
}
