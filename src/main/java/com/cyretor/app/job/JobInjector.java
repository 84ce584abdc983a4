package com.cyretor.app.job;

import com.cyretor.app.App;
import com.path.android.jobqueue.BaseJob;
import com.path.android.jobqueue.di.DependencyInjector;

public class JobInjector implements DependencyInjector {

    private final App app;

    JobInjector(App app) {
        this.app = app;
    }

    /**
     * Jobs that do not implement RequiresApp are left untouched.
     */
    @Override
    public void inject(BaseJob job) {
        // If the job is configured as needing the app context, provide it
        if (job instanceof RequiresApp) {
            ((RequiresApp) job).setApp(app);
        }
    }
}
