package com.cyretor.device.list.location;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.cyretor.R;
import com.cyretor.device.list.DeviceListActivity;

/**
 * Gate before the device list. It asks for location permission, then for GPS to be on, and opens
 * DeviceListActivity once both hold.
 */
public class LocationOnboardingFragment extends Fragment {

    @BindView(R.id.permission_button)
    protected TextView permissionButton;

    private boolean isRegistered = false;

    /**
     * Reruns the check when location providers change, so turning GPS on in settings or in the
     * system dialog moves on without another tap.
     */
    private BroadcastReceiver mGpsSwitchStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().matches(LocationManager.PROVIDERS_CHANGED_ACTION)) {
                checkLocationServices();
            }
        }
    };

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.location_onboarding_fragment, container, false);
        ButterKnife.bind(this, view);

        // Registered here and released in onStop, then registered again in onStart. isRegistered
        // keeps unregisterReceiver from running twice, which would throw.
        getActivity().registerReceiver(mGpsSwitchStateReceiver, new IntentFilter(LocationManager.PROVIDERS_CHANGED_ACTION));
        isRegistered = true;
        return view;
    }

    @OnClick(R.id.exit_button)
    protected void onExitClicked() {
        getActivity().finish();
    }

    @OnClick(R.id.permission_button)
    protected void onPermissionClicked() {
        checkPermissions();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Request code 1 matches checkPermissions. Only the first result, fine location, is
        // checked, and a denial leaves the user on this screen.
        if (requestCode == 1 && grantResults.length > 0 && grantResults[0] ==
                PackageManager.PERMISSION_GRANTED) {
            checkLocationServices();
        }
    }

    /**
     * Checks if location services are enabled on the device. If location services are on then the main device list screen is loaded
     */
    private void checkLocationServices() {
        FragmentActivity activity = getActivity();
        // This can run from the receiver or a permission result after the fragment has detached,
        // when there is no activity.
        if (activity != null) {
            LocationManager manager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
            // Only the GPS provider counts. Network location alone does not pass.
            final boolean isFineLocationEnabled = manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            if (isFineLocationEnabled) {
                Intent intent = new Intent(activity, DeviceListActivity.class);
                // Clearing the task means Back from the device list does not return to onboarding.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                getActivity().finish();
            } else {
                displayLocationSettingsRequest(getContext());
            }
        }
    }

    /**
     * Checks if location permissions have been granted by the user before asking for location services to be on
     */
    private void checkPermissions() {
        final boolean isPermissionGranted = checkIfPermissionGranted();
        if (!isPermissionGranted) {
            // Storage is requested along with location, but its grant is never checked.
            final String[] permissionsList = new String[]{
                    Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE
            };
            requestPermissions(permissionsList, 1);
        } else {
            checkLocationServices();
        }
    }

    /**
     * Checks if the permission for fine location services, the one requested, has been granted.
     */
    private boolean checkIfPermissionGranted() {
        boolean isPermissionGranted = false;
        // Before Android M, permissions are granted at install time, so the check passes.
        if ((Build.VERSION.SDK_INT < Build.VERSION_CODES.M) || (getActivity().checkSelfPermission(
                Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED)) {
            isPermissionGranted = true;
        }

        return isPermissionGranted;
    }

    /**
     * Prompts the user on devices with Google Play services to turn on location services.
     *
     * @param context - Context to be used to instantiate the location reques
     */
    private void displayLocationSettingsRequest(Context context) {
        GoogleApiClient googleApiClient = new GoogleApiClient.Builder(context)
                .addApi(LocationServices.API).build();
        googleApiClient.connect();

        LocationRequest locationRequest = LocationRequest.create();
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        // Values are milliseconds: updates every 10 s, never faster than 5 s. They only shape the
        // request that is checked against the settings.
        locationRequest.setInterval(10000);
        locationRequest.setFastestInterval(5000);

        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder().addLocationRequest(locationRequest);

        builder.setAlwaysShow(true); // always show the settings dialog

        // The result arrives asynchronously. SUCCESS only logs, and nothing moves on from that
        // branch.
        PendingResult<LocationSettingsResult> result = LocationServices.SettingsApi.checkLocationSettings(googleApiClient, builder.build());
        result.setResultCallback(new ResultCallback<LocationSettingsResult>() {
            @Override
            public void onResult(LocationSettingsResult result) {
                // The client was only needed for this one check.
                googleApiClient.disconnect();
                final Status status = result.getStatus();
                switch (status.getStatusCode()) {
                    case LocationSettingsStatusCodes.SUCCESS:
                        // All location settings are satisfied. The client can initialize location
                        // requests here.
                        Log.i("TAG", "All location settings are satisfied.");
                        break;
                    // Shows the system dialog. Its result under code 100 is not handled in this
                    // class; the provider broadcast receiver picks up GPS being turned on.
                    case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                        Log.i("TAG", "Location settings are not satisfied. Show the user a dialog to upgrade location settings ");
                        try {
                            // Show the dialog by calling startResolutionForResult(), unless the
                            // fragment has left its activity meanwhile
                            if (getActivity() != null) {
                                status.startResolutionForResult(getActivity(), 100);
                            }
                        } catch (IntentSender.SendIntentException e) {
                            Log.i("TAG", "PendingIntent unable to execute request.");
                        }
                        break;
                    case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                        Log.i("TAG", "Location settings are inadequate, and cannot be fixed here. Dialog not created.");
                        break;
                }
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();

        // After an onStop, e.g. a visit to the system settings, the receiver is registered again,
        // and GPS turned on meanwhile moves on as the receiver would have.
        if (!isRegistered) {
            getActivity().registerReceiver(mGpsSwitchStateReceiver, new IntentFilter(LocationManager.PROVIDERS_CHANGED_ACTION));
            isRegistered = true;
            LocationManager manager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
            if (checkIfPermissionGranted() && manager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                checkLocationServices();
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        // Guarded because onStop can run again without a new registration.
        if (isRegistered) {
            getActivity().unregisterReceiver(mGpsSwitchStateReceiver);
            isRegistered = false;
        }
    }

}
