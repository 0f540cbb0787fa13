package com.sina.lib.common.async;

/**
 * Receives the outcome of an AsyncOperation.
 */
public interface TaskCallback {
    /**
     * The wildcard lets one callback serve operations of any result type.
     */
    void onComplete(AsyncOperation<?> operation);

    /**
     * @return true when the failure was handled
     */
    boolean onFailure(AsyncOperation<?> operation, Exception e);
}
