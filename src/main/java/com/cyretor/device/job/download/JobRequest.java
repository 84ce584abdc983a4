/*
 * Base for cancellable requests: runRequest does the work and may check cancelled.
 */
package com.cyretor.device.job.download;

public abstract class JobRequest {
    protected volatile boolean cancelled = false;

    public abstract void runRequest() throws Throwable;
    public void cancel() {
        cancelled = true;
    }
}
