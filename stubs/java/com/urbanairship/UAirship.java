/*
 * Stand-in for the Airship push SDK's com.urbanairship.UAirship (the SDK is not served): the
 * flying instance, holding the config options and the push manager.
 */
package com.urbanairship;

import android.content.Context;

public class UAirship {

    private static UAirship shared;

    private final Context applicationContext;
    private final AirshipConfigOptions configOptions;
    private final PushManager pushManager;

    private UAirship(Context applicationContext, AirshipConfigOptions configOptions) {
        this.applicationContext = applicationContext;
        this.configOptions = configOptions;
        this.pushManager = new PushManager(applicationContext);
    }

    /**
     * Each call here replaces the shared instance, while Airship's own takeOff ignores every call
     * after the first.
     */
    static synchronized UAirship takeOff(Context context, AirshipConfigOptions configOptions) {
        shared = new UAirship(context.getApplicationContext(), configOptions);
        return shared;
    }

    public static synchronized UAirship shared() {
        if (shared == null) {
            throw new IllegalStateException("Take off must be called before shared()");
        }
        return shared;
    }

    public static Context getApplicationContext() {
        return shared().applicationContext;
    }

    public AirshipConfigOptions getAirshipConfigOptions() {
        return configOptions;
    }

    public PushManager getPushManager() {
        return pushManager;
    }
}
