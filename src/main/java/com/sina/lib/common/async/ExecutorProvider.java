/*
 * Implemented by objects that hand out the TaskInfo executor they use.
 */
package com.sina.lib.common.async;

public interface ExecutorProvider {
    TaskInfo getExecutor();
}
