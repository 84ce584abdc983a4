/*
 * Configures the push SDK at startup and, once it is ready, tags the device with its language and
 * turns on user notifications on the first run only. createAirshipConfigOptions supplies app keys,
 * production mode, sender id and notification icon; onAirshipReady then runs against the ready
 * instance and keeps a first-run flag in its own private preferences file.
 */
package com.cyretor;

import android.content.Context;
import android.content.SharedPreferences;

import com.urbanairship.AirshipConfigOptions;
import com.urbanairship.Autopilot;
import com.urbanairship.UAirship;

import java.util.Locale;

public class SampleAutopilot extends Autopilot {
    /**
     * Absent until the first onAirshipReady finishes, then stored as false; the read defaults to
     * true, so a missing key counts as first run.
     */
    private static final String FIRST_RUN_KEY = "first_run";
    private static final String NO_BACKUP_PREFERENCES = "com.urbanairship.sample.no_backup";

    @Override
    public void onAirshipReady(UAirship airship) {
        SharedPreferences preferences = UAirship.getApplicationContext().getSharedPreferences(NO_BACKUP_PREFERENCES, Context.MODE_PRIVATE);

        // Add the device locale as a tag
        UAirship.shared().getPushManager().editTags()
               .addTag(Locale.getDefault().getLanguage())
               .apply();

        // Checking the flag first means a user who later turns notifications off is not switched
        // back on at each launch.
        if (preferences.getBoolean(FIRST_RUN_KEY, true)) {
            preferences.edit()
                       .putBoolean(FIRST_RUN_KEY, false)
                       .apply();

            airship.getPushManager().setUserNotificationsEnabled(true);
        }
    }

    @Override
    public AirshipConfigOptions createAirshipConfigOptions(Context context) {
        return new AirshipConfigOptions.Builder()
                // Development app credentials
                .setDevelopmentAppKey("YOUR_DEVELOPMENT_APP_KEY")
                .setDevelopmentAppSecret("YOUR_DEVELOPMENT_APP_SECRET")

                // Production app credentials
                .setProductionAppKey("YOUR_PRODUCTION_APP_KEY")
                .setProductionAppSecret("YOUR_PRODUCTION_APP_SECRET")

                // Toggle production app mode
                .setInProduction(true)

                //gcm sender id
                .setGcmSender("YOUR_GCM_SENDER_ID")

                // Set the icon to use in a Notification
                .setNotificationIcon(R.drawable.ic_launcher)

                // Create the AirshipConfig with the options
                .build();
    }
}
