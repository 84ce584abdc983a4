package com.cyretor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.urbanairship.Autopilot;
import com.urbanairship.PushManager;
import com.urbanairship.UAirship;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.Locale;

/**
 * Job 14: push setup at start tags the language and switches notifications on at the first run only.
 */
@RunWith(RobolectricTestRunner.class)
public class SampleAutopilotTest {

    @Test
    public void firstRunEnablesNotificationsAndLaterRunsKeepTheOptOut() {
        // App.onCreate has taken off through the manifest's autopilot.
        PushManager push = UAirship.shared().getPushManager();
        assertEquals(Collections.singleton(Locale.getDefault().getLanguage()), push.getTags());
        assertTrue(push.getUserNotificationsEnabled());
        assertEquals("YOUR_PRODUCTION_APP_KEY", UAirship.shared().getAirshipConfigOptions().productionAppKey);

        push.setUserNotificationsEnabled(false);
        Autopilot.automaticTakeOff(RuntimeEnvironment.getApplication());

        assertFalse(UAirship.shared().getPushManager().getUserNotificationsEnabled());
        assertEquals(Collections.singleton(Locale.getDefault().getLanguage()),
                UAirship.shared().getPushManager().getTags());
    }
}
