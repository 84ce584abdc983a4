/*
 * Stand-in for the Airship push SDK's com.urbanairship.Autopilot (the SDK is not served): starts
 * the push service from the autopilot class that the manifest's meta-data names.
 */
package com.urbanairship;

import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public abstract class Autopilot {

    private static final String AUTOPILOT_META_DATA = "com.urbanairship.autopilot";

    /**
     * Creates the autopilot named by the manifest, takes off with its config options and calls
     * onAirshipReady. Without that meta-data nothing starts.
     */
    public static void automaticTakeOff(Application application) {
        try {
            ApplicationInfo info = application.getPackageManager()
                    .getApplicationInfo(application.getPackageName(), PackageManager.GET_META_DATA);
            String className = info.metaData == null ? null : info.metaData.getString(AUTOPILOT_META_DATA);
            if (className == null) {
                return;
            }
            Autopilot autopilot = (Autopilot) Class.forName(className).getConstructor().newInstance();
            UAirship airship = UAirship.takeOff(application, autopilot.createAirshipConfigOptions(application));
            autopilot.onAirshipReady(airship);
        } catch (ReflectiveOperationException | PackageManager.NameNotFoundException e) {
            throw new IllegalStateException("Unable to start the autopilot", e);
        }
    }

    public abstract void onAirshipReady(UAirship airship);

    public AirshipConfigOptions createAirshipConfigOptions(Context context) {
        return new AirshipConfigOptions.Builder().build();
    }
}
