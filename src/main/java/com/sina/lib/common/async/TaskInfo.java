package com.sina.lib.common.async;

/**
 * What an operation runs for (the account); supplied to AsyncOperation as its executor.
 */
public interface TaskInfo {
    String getName();

    long getTimeout();
}
