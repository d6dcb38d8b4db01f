package dev.renronex.redm.manager.listeners;

/**
 * Listener for the result of an operation.
 */
public interface OperationResultListener {
    /**
     * Triggered when operation is failed somehow.
     * @param e throwable error
     */
    void onFail(Exception e);

    /**
     * Triggered when operation is successfully completed.
     */
    void onSuccess();
}
