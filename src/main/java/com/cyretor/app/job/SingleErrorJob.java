package com.cyretor.app.job;

import com.cyretor.app.App;
import com.path.android.jobqueue.Job;
import com.path.android.jobqueue.Params;

import de.greenrobot.event.EventBus;

/**
 * A base class for defining a job which automatically handles one-off errors while running and
 * additionally provides handling for passing the application class into the job
 */
public abstract class SingleErrorJob extends Job implements RequiresApp {

    protected App app;

    /**
     * Event-bus used to communicate with listening fragments/activities
     */
    protected EventBus eventBus;

    protected SingleErrorJob() {
        // All subclasses share medium priority; there is no way to pass other Params through this
        // constructor.
        super(new Params(JobConfig.PRIORITY_MEDIUM));
    }

    /**
     * Handles setting the application variable in this job
     * @param app Reference to the application
     */
    @Override
    public void setApp(App app) {
        this.app = app;

        // Pull the default event bus instance
        eventBus = EventBus.getDefault();
    }

    @Override
    public void onAdded() {
    }

    @Override
    protected void onCancel() {
    }

    /**
     * Handler for handling an error when running the job.
     *
     * This stub implementation does nothing. Subclasses should provide their
     * own implementation if they need one.
     *
     * @param throwable The cause of the error
     */
    protected void onError(Throwable throwable) {
    }

    /**
     * Every throwable is handed to onError exactly once.
     */
    @Override
    protected boolean shouldReRunOnThrowable(Throwable throwable) {
        // Report the error and never re-run the job
        onError(throwable);

        // Returning false means a failed job is never retried; onError is its only error
        // notification.
        return false;
    }
}
