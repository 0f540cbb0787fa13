/*
 * Base for a task with a small state machine: start submits it to TaskManager, a subclass ends it
 * with finishWithResult or handleError, and the outcome reaches the weakly held TaskCallback
 * through TaskManager.deliver. A null from transformError turns the first failure into a retry by
 * moving the task to the waiting state instead of reporting it.
 */
package com.sina.lib.common.async;

import java.lang.ref.WeakReference;

public abstract class AsyncOperation<T> {
    /**
     * Single-bit values, so start and markWaiting can test several states with one mask.
     */
    protected static final int STATE_IDLE = 0x0001;
    protected static final int STATE_RUNNING = 0x0002;
    protected static final int STATE_WAITING = 0x0004;
    protected static final int STATE_ERROR = 0x0008;
    protected static final int STATE_COMPLETED = 0x0010;

    protected final TaskInfo executor;
    protected final int priority;
    protected final boolean autoRemove;
    protected int state;
    protected final boolean keepAlive;
    public final TaskKey info;
    public boolean running;
    protected CancellableRunnable activeTask;
    protected boolean retried = false;
    /**
     * Held weakly, so a callback with no other strong reference can be collected and then silently
     * gets no notification.
     */
    private WeakReference<TaskCallback> listener;
    private T result;

    public AsyncOperation(TaskKey key, TaskInfo executor,
                          TaskCallback listener, int priority, boolean autoRemove, boolean keepAlive) {
        super();

        // Without a key, one is built from the runtime subclass's simple name and a null second
        // part.
        this.info = key != null ? key : new TaskKey(getClass().getSimpleName(), null);
        this.executor = executor;
        this.listener = new WeakReference<>(listener);
        this.priority = priority;
        this.autoRemove = autoRemove;
        this.state = STATE_IDLE;
        this.keepAlive = keepAlive;
        this.running = false;
    }

    public void setListener(TaskCallback listener) {
        if (listener == null) {
            this.listener = null;
        } else {
            this.listener = new WeakReference<>(listener);
        }
    }

    public TaskInfo getExecutor() {
        return this.executor;
    }

    public TaskKey getIdentifier() {
        return this.info;
    }

    public TaskCallback getListener() {
        TaskCallback target = null;

        if (this.listener != null) {
            target = this.listener.get();
        }

        return target;
    }

    abstract public boolean checkValid();

    /**
     * Only an idle or running task may be submitted; waiting, error and completed states throw
     * CODE_INVALID_STATE.
     */
    public void start() throws ATException {
        if ((this.state & (STATE_IDLE | STATE_RUNNING)) != 0) {
            TaskManager.getInstance().submit(this);
        } else {
            throw ATException.generateException(ATException.CODE_INVALID_STATE);
        }
    }

    public void cancel() {

        if (this.activeTask != null) {
            this.activeTask.cancel();
        }

        // Cancelling is reported as an error, so it goes through the same transform-or-retry path
        // as any other failure.
        handleError(ATException.generateException(ATException.CODE_CANCELLED));
    }

    public void markWaiting() {
        if ((this.state & (STATE_IDLE | STATE_RUNNING)) > 0) {
            this.state = STATE_WAITING;
        }
    }

    protected void handleError(Exception ex) {
        // retried is never cleared here, so after the first retry every later error skips
        // transformError and is dispatched as is.
        if (!this.retried) {
            Exception transformed = transformError(ex);

            // Null means retry: the state is forced to idle first so markWaiting moves it to
            // waiting.
            if (transformed == null) {
                this.state = STATE_IDLE;
                this.retried = true;
                markWaiting();

                return;
            } else {
                ex = transformed;
            }
        }

        dispatchError(ex);
    }

    private void dispatchError(Exception error) {
        finishWithError(error);
    }

    protected Exception transformError(Exception error) {
        return error;
    }

    private void finishWithError(final Exception exception) {
        // A second error while already in the error state is ignored.
        if (this.state == STATE_ERROR) {
            return;
        }

        this.state = STATE_ERROR;

        if (this.autoRemove) {
            TaskManager.getInstance().cancel(this);
        }

        final TaskCallback listener = getListener();
        if (listener != null) {
            TaskManager.getInstance().deliver(new Runnable() {
                @Override
                public void run() {
                    listener.onFailure(AsyncOperation.this, exception);
                }
            });
        }

        this.activeTask = null;
    }

    protected void finishWithResult(Object result) {
        this.state = STATE_COMPLETED;

        if (this.autoRemove) {
            TaskManager.getInstance().cancel(this);
        }

        // The result is transformed before delivery is scheduled, so getResult already holds it
        // when onComplete runs.
        this.result = transformResult(result);

        final TaskCallback listener = getListener();
        if (listener != null) {
            TaskManager.getInstance().deliver(new Runnable() {
                @Override
                public void run() {
                    listener.onComplete(AsyncOperation.this);
                }
            });
        }

        this.activeTask = null;
    }

    public T getResult() {
        return this.result;
    }

    /**
     * The cast is unchecked and erased, so a wrong type only fails where the caller of getResult
     * uses the value.
     */
    protected T transformResult(Object result) {
        return (T) result;
    }
}
