/*
 * Robolectric tests of the location gate shown before the device list. The permission button
 * requests location and storage permissions. The activity starts DeviceListActivity and finishes
 * only once location is granted and the GPS provider is on; with GPS off it stays until the
 * provider is turned on. Exit finishes without starting anything. launch sets the provider state
 * after setup and idles the looper so the activity has seen it before a test acts.
 */
package com.cyretor.device.list.location;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Looper;

import com.cyretor.R;
import com.cyretor.TestApp;
import com.cyretor.device.list.DeviceListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/**
 * Job 2: the location gate before the device list.
 */
@RunWith(RobolectricTestRunner.class)
public class LocationOnboardingActivityTest {

    /**
     * TestApp.loadedApp runs before the activity is created, ahead of everything the activity
     * reads at setup.
     */
    private LocationOnboardingActivity launch(boolean gpsOn) {
        TestApp.loadedApp();
        LocationOnboardingActivity activity = Robolectric.setupActivity(LocationOnboardingActivity.class);
        LocationManager locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, gpsOn);
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * Grants fine and coarse location to the application shadow, so the activity's own permission
     * checks report them as granted.
     */
    private static void grantLocation(LocationOnboardingActivity activity) {
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    /**
     * The request covers fine location and external storage, and is recorded by the shadow as a
     * started ACTION_REQUEST_PERMISSIONS intent. Each getNextStartedActivity call takes the next
     * recorded intent, so the second one returns the DeviceListActivity start. Storage is denied
     * in the result, yet the activity still moves on and finishes.
     */
    @Test
    public void askedPermissionThenOpensDeviceListWhenGrantedWithGpsOn() {
        LocationOnboardingActivity activity = launch(true);

        TestApp.click(activity.findViewById(R.id.permission_button));
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertArrayEquals(new String[] {Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.WRITE_EXTERNAL_STORAGE}, request.requestedPermissions);
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(activity).getNextStartedActivity().getAction());

        grantLocation(activity);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[] {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(DeviceListActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    /**
     * With location granted but GPS off, the click starts no recorded activity and the activity
     * keeps running.
     */
    @Test
    public void withGpsOffAsksPlayServicesForTheSettingsAndStays() {
        LocationOnboardingActivity activity = launch(false);
        grantLocation(activity);

        TestApp.click(activity.findViewById(R.id.permission_button));
        shadowOf(Looper.getMainLooper()).idle();

        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(activity.isFinishing());
    }

    /**
     * Turning the GPS provider on and idling the looper is enough to start DeviceListActivity,
     * with no second click.
     */
    @Test
    public void turningGpsOnLaterMovesOn() {
        LocationOnboardingActivity activity = launch(false);
        grantLocation(activity);
        TestApp.click(activity.findViewById(R.id.permission_button));

        LocationManager locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(DeviceListActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * The exit button finishes the activity without starting any other.
     */
    @Test
    public void exitFinishes() {
        LocationOnboardingActivity activity = launch(true);

        TestApp.click(activity.findViewById(R.id.exit_button));

        assertTrue(activity.isFinishing());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
