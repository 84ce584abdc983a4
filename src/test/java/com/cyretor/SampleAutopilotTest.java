package com.cyretor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.urbanairship.PushManager;
import com.urbanairship.UAirship;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.Locale;
import java.util.Set;

/**
 * Job 14: push setup at start tags the language and switches notifications on at the first run only,
 * and the choice outlasts a restart.
 */
@RunWith(RobolectricTestRunner.class)
public class SampleAutopilotTest {

    @Test
    public void firstRunEnablesNotificationsAndLaterRunsKeepTheChoice() throws Exception {
        // App.onCreate has taken off through the manifest's autopilot.
        PushManager push = UAirship.shared().getPushManager();
        Set<String> language = Collections.singleton(Locale.getDefault().getLanguage());
        assertEquals(language, push.getTags());
        assertTrue(push.getUserNotificationsEnabled());
        assertEquals("YOUR_PRODUCTION_APP_KEY", UAirship.shared().getAirshipConfigOptions().productionAppKey);

        TestApp.restartWithSaved();
        assertTrue(UAirship.shared().getPushManager().getUserNotificationsEnabled());

        UAirship.shared().getPushManager().setUserNotificationsEnabled(false);
        TestApp.restartWithSaved();

        assertFalse(UAirship.shared().getPushManager().getUserNotificationsEnabled());
        assertEquals(language, UAirship.shared().getPushManager().getTags());
    }
}
