/*
 * Tracks running asynchronous operations by their TaskKey and groups keyed transactions under a
 * string tag, so a whole group can be cancelled with one call. startTask registers an operation in
 * taskRunners and, when its info is a KeyedTransaction, also in that tag's set in tagTasks, then
 * starts it. cancelTask, onComplete and onFailure all end in removeTask, which drops the entry
 * from both maps and removes a tag once its set is empty. The two maps are shared state and have
 * to be changed together.
 */
package com.sina.mail.list.account;

import android.support.annotation.Nullable;

import com.sina.lib.common.async.ATException;
import com.sina.lib.common.async.AsyncOperation;
import com.sina.lib.common.async.TaskCallback;
import com.sina.lib.common.async.TaskKey;
import com.sina.mail.list.SlistException;
import com.sina.mail.list.model.transaction.KeyedTransaction;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

public abstract class TaskManager<T> implements TaskCallback {

    /**
     * Tag to the keys of its live transactions; removeTask deletes a tag as soon as its set
     * becomes empty.
     */
    protected HashMap<String, Set<TaskKey>> tagTasks = new HashMap<>();
    /**
     * Key to the operation registered for it; the first operation stored under a key stays until
     * removeTask runs.
     */
    protected HashMap<TaskKey, AsyncOperation> taskRunners = new HashMap<>();

    public void cancelByTag(String key) {
        Set<TaskKey> taskKeys = getTasks(key, false);
        if (taskKeys == null)
            return;

        // The copy is needed because cancelTask reaches removeTask, which removes from this same
        // set, and changing a HashSet while iterating it throws ConcurrentModificationException.
        Set<TaskKey> keysCopy = new HashSet<>(taskKeys);
        for (TaskKey taskKey: keysCopy) {
            cancelTask(taskKey);
        }
    }

    /**
     * Returns null for an unknown tag unless createIfAbsent is true, in which case an empty set is
     * stored under the tag and returned.
     */
    @Nullable
    protected Set<TaskKey> getTasks(String key, boolean createIfAbsent) {
        Set<TaskKey> taskKeys = tagTasks.get(key);
        if (createIfAbsent && taskKeys == null) {
            taskKeys = new HashSet<>();
            tagTasks.put(key, taskKeys);
        }
        return taskKeys;
    }

    public void startTask(AsyncOperation operation) {
        // A key that is already registered keeps its existing entry, but the operation below is
        // still started.
        if (!taskRunners.containsKey(operation.info)) {
            taskRunners.put(operation.info, operation);
            if (operation.info instanceof KeyedTransaction) {
                String key = ((KeyedTransaction) operation.info).getKey();
                Set<TaskKey> taskKeys = getTasks(key, true);
                taskKeys.add(operation.info);
            }
        }

        try {
            operation.start();
        } catch (SlistException | ATException e) {
            e.printStackTrace();
        }
    }

    public void cancelTask(TaskKey taskKey) {
        final AsyncOperation operation = taskRunners.get(taskKey);
        // The operation is null for an unknown or already removed key; removeTask still runs so
        // the tag bookkeeping is cleared either way.
        if (operation != null) {
            operation.cancel();
        }
        removeTask(taskKey);
    }

    private void removeTask(TaskKey taskKey) {
        taskRunners.remove(taskKey);
        if (taskKey instanceof KeyedTransaction)
        {
            String key = ((KeyedTransaction) taskKey).getKey();
            Set<TaskKey> taskKeys = getTasks(key, false);
            if (taskKeys != null) {
                taskKeys.remove(taskKey);
                // Dropping the empty set keeps tagTasks from holding tags with no work left.
                if (taskKeys.size() == 0) {
                    tagTasks.remove(key);
                }
            }
        }
    }

    @Override
    public void onComplete(AsyncOperation operation) {
        AsyncOperation op = taskRunners.get(operation.info);
        if (op == null) return;   // 这里表示有刚好删除tag的情况, 此tag对应的回调不再执行
        // Detaches the manager as listener before the bookkeeping is removed.
        op.setListener(null);
        removeTask(op.info);
    }

    @Override
    public boolean onFailure(AsyncOperation operation, Exception e) {
        AsyncOperation op = taskRunners.get(operation.info);
        if (op == null)
            return false;
        op.setListener(null);
        removeTask(op.info);

        if ((e instanceof SlistException)
                && (operation.getExecutor() != null)
                && (operation.getExecutor() != null)
                && (!operation.info.hasName("login"))) {
            SlistException.isAuthException(e);
        }
        // Returns false on every path, whether or not the operation was tracked.
        return false;
    }
}
