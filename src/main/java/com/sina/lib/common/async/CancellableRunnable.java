/*
 * Runnable whose cancel only sets a public flag; the base run does nothing.
 */
package com.sina.lib.common.async;

public abstract class CancellableRunnable implements Runnable {
    public boolean cancelled = false;

    public void cancel() {
        this.cancelled = true;
    }

    @Override
    public void run() {}
}
