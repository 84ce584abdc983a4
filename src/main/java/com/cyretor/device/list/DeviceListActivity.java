/*
 * Gets Connectivity from the app at creation and keeps one list fragment under a fixed tag. Bus
 * events and scanning both start in onResume and stop in onPause, so selections arrive only while
 * the screen is in front. Both event paths and the dialog's callbacks meet in Connectivity and
 * DeviceJobActivity.
 */
package com.cyretor.device.list;

import android.os.Bundle;

import com.cyretor.app.BaseActivity;
import com.cyretor.connectivity.Connectivity;
import com.cyretor.device.Device;
import com.cyretor.device.DeviceConnectionFragment;
import com.cyretor.device.job.DeviceJobActivity;
import com.cyretor.device.view.ConnectToDeviceEvent;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

/**
 * Shows the device list. A tapped saved device opens its screen; a device not yet saved, or a
 * saved one's Connect button, opens the connection dialog first.
 */
public class DeviceListActivity extends BaseActivity implements DeviceConnectionFragment.ConnectedListener {

    private static final String TAG_FRAGMENT_DEVICE_LIST = "TAG_FRAGMENT_DEVICE_LIST";
    private static final String TAG_FRAGMENT_CONNECTION = "TAG_FRAGMENT_CONNECTION";

    private Connectivity connectivity;
    private DeviceListFragment deviceListFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        connectivity = getApp().getConnectivity();
        // Reached only once location permission is granted, so scan results can now be used.
        connectivity.setPermissionInConnectivityReceiver(true);
        deviceListFragment = getOrAddOnlyFragment(DeviceListFragment.class, TAG_FRAGMENT_DEVICE_LIST);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registering here and unregistering in onPause means events posted while the activity is
        // paused are not delivered to it.
        EventBus.getDefault().register(this);
        connectivity.resumeScanning();
    }

    @Override
    protected void onPause() {
        // Undoes onResume in reverse order: scanning stops first, then the bus subscription ends,
        // then the superclass pauses.
        connectivity.pauseScanning();
        EventBus.getDefault().unregister(this);
        super.onPause();
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onDeviceSelected(DeviceSelectedEvent event) {
        Device device = event.getDevice();
        // Only a device whose isSetup is true skips the dialog. Any other device must connect
        // first, and the dialog's onDeviceConnected then opens the job screen.
        if (device.isSetup()) {
            startActivity(DeviceJobActivity.createIntent(this, device.getDeviceId()));
        } else {
            showConnection(device);
        }
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onConnectToDevice(ConnectToDeviceEvent event) {
        showConnection(event.getDevice());
    }

    @Override
    public void onDeviceConnected(Device device, boolean newDevice) {
        // The device is saved before the list is refreshed, so the redrawn rows read Connectivity
        // after the save.
        connectivity.deviceSaved(device);
        deviceListFragment.refreshList();
        startActivity(DeviceJobActivity.createIntent(this, device.getDeviceId()));
    }

    @Override
    public void onConnectionFailed(Device device) {
        deviceListFragment.refreshList();
    }

    public void onDeviceRemoved(Device device) {
        connectivity.removeFoundOrKnownDevice(device);
    }

    @Override
    public void onBackPressed() {
        // A first back press while rows are selected only closes the fragment's action mode.
        // Leaving the screen takes a press made when no action mode is active.
        if (!deviceListFragment.finishActionModeIfActive()) {
            super.onBackPressed();
        }
    }

    private void showConnection(Device device) {
        // Uses the platform fragment manager, under TAG_FRAGMENT_CONNECTION.
        DeviceConnectionFragment.newInstance(device).show(getFragmentManager(), TAG_FRAGMENT_CONNECTION);
    }
}
