/*
 * Builds the app's JobManager: jobs run one at a time on a single consumer kept alive when idle,
 * log under the JOBS tag, and get the App through JobInjector.
 */
package com.cyretor.app.job;

import android.util.Log;

import com.cyretor.app.App;
import com.path.android.jobqueue.JobManager;
import com.path.android.jobqueue.config.Configuration;
import com.path.android.jobqueue.log.CustomLogger;

public class JobConfig {

    /**
     * Every SingleErrorJob is given this priority through its Params.
     */
    public static final int PRIORITY_MEDIUM = 1;


    public static JobManager configureJobManager(final App app) {
        // Configure job settings
        Configuration config = new Configuration.Builder(app)
                .customLogger(new CustomLogger() {
                    private static final String TAG = "JOBS";

                    // Debug output is never turned off here, whatever the build type.
                    @Override
                    public boolean isDebugEnabled() { return true; }
                    // Messages are printf-style, so the text must be a valid format string for the
                    // given args.
                    @Override
                    public void d(String text, Object... args) { Log.d(TAG, String.format(text, args)); }
                    @Override
                    public void e(Throwable t, String text, Object... args) { Log.e(TAG, String.format(text, args), t); }
                    @Override
                    public void e(String text, Object... args) { Log.e(TAG, String.format(text, args)); }
                })
                .minConsumerCount(1)//always keep at least one consumer alive
                .maxConsumerCount(1)//up to 1 consumer at a time
                .loadFactor(1)//1 job per consumer
                .consumerKeepAlive(120)//keep-alive for idle consumers
                .injector(new JobInjector(app))
                .build();

        return new JobManager(app, config);
    }
}
