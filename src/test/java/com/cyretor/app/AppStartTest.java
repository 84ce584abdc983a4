/*
 * Runs under Robolectric with native graphics, so the screenshot holds drawn pixels. It checks
 * that the loaded App has its job manager and device DAO. It then reads the launcher class from
 * the package manager's launch intent, so the manifest itself is what is tested. Finally it sets
 * up that activity with the same intent and checks the onboarding views before saving the screen.
 */
package com.cyretor.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.cyretor.R;
import com.cyretor.TestApp;
import com.cyretor.device.list.location.LocationOnboardingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/**
 * Job 1: Android creates App from the manifest and launches the manifest's launcher activity.
 * Also the README's start command: it writes target/screens/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStartTest {

    @Test
    public void startsAppAndShowsOnboarding() throws Exception {
        // loadedApp blocks until App has built its Connectivity, so the other services below are
        // read after startup.
        App app = TestApp.loadedApp();
        assertNotNull(app.getJobManager());
        assertNotNull(app.getDatabaseHelper().getDeviceInfoDao());

        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName())
                .asSubclass(Activity.class);
        assertEquals(LocationOnboardingActivity.class, launcher);
        // setup() takes the activity through create, start and resume, so its layout is in place
        // for the view checks.
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();

        View screen = activity.getWindow().getDecorView();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.permission_button).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.exit_button).getVisibility());
        assertTrue(((TextView) screen.findViewById(R.id.location_text)).getText().length() > 0);
        File png = TestApp.screenshot(screen, "start");
        assertTrue(png.length() > 0);
    }
}
