package com.sina.lib.common.async;

import android.os.Handler;
import android.os.Looper;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Schedules started operations: a submitted operation is recorded under its key and marked
 * waiting, which makes it post its body to {@link ATManager}'s pool. Finished or cancelled
 * operations are removed again. Results reach the operations' listeners on the main thread.
 */
public class TaskManager {
    private static volatile TaskManager instance;

    /**
     * Operations with equal keys share one slot; LinkedHashMap keeps submission order.
     */
    private final Map<TaskKey, AsyncOperation<?>> operations = new LinkedHashMap<>();
    /**
     * Stays null until setAccountGetter is called.
     */
    private ExecutorProvider accountGetter;

    public static TaskManager getInstance() {
        if (instance == null) {
            synchronized (TaskManager.class) {
                if (instance == null) {
                    instance = new TaskManager();
                }
            }
        }
        return instance;
    }

    /**
     * Supplies the TaskInfo (the default account) for operations that were created without one.
     */
    public void setAccountGetter(ExecutorProvider accountGetter) {
        this.accountGetter = accountGetter;
    }

    public void submit(AsyncOperation<?> operation) {
        synchronized (operations) {
            // An equal key replaces the earlier entry. The earlier operation is not cancelled
            // here.
            operations.put(operation.info, operation);
        }
        operation.running = true;
        // Comes last, after the map entry and running flag are set, because this is what starts
        // the body.
        operation.markWaiting();
    }

    public void cancel(AsyncOperation<?> operation) {
        operation.running = false;
        synchronized (operations) {
            // Removes the entry only if it still holds this operation. Cancelling a replaced
            // operation therefore leaves its successor registered.
            if (operations.get(operation.info) == operation) {
                operations.remove(operation.info);
            }
        }
    }

    /**
     * Runs the callback delivery on the main thread: at once when already there, otherwise
     * posted to the main looper.
     */
    void deliver(Runnable delivery) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            // On the main thread the delivery completes before deliver returns.
            delivery.run();
        } else {
            new Handler(Looper.getMainLooper()).post(delivery);
        }
    }
}
