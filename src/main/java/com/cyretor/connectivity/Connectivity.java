/*
 * Discovers devices that show up as Wi-Fi networks, tracks them through a ConnectivityReceiver,
 * and connects the phone to them. The constructor registers the receiver for Wi-Fi broadcasts
 * before a ScanStarter thread begins requesting scans, so results from the first scan are already
 * delivered to the receiver, which sorts devices into scanned, found and known lists and posts
 * events. Most public methods hand straight through to the receiver. connectTo reuses or creates a
 * saved Wi-Fi configuration for the device, gives a new one the highest priority, and enables it.
 * dispose ends the scan loop and unregisters the receiver.
 */
package com.cyretor.connectivity;

import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.util.Log;

import com.cyretor.app.App;
import com.cyretor.device.Device;
import com.cyretor.device.DeviceInfo;

import de.greenrobot.event.EventBus;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class Connectivity {

    private static final String TAG = "Connectivity";

    /**
     * Ceiling for a new configuration's priority; once the next priority would reach it, every
     * saved network is renumbered 0..n-1 first.
     */
    private static final int MAX_PRIORITY = 999999;

    private final ConnectivityReceiver connectivityReceiver;
    private final WifiManager wifiManager;
    private final ScanStarter scanStarter;

    /**
     * The receiver starts without permission, so it ignores scan results until
     * setPermissionInConnectivityReceiver(true) is called.
     */
    public Connectivity(App app, List<DeviceInfo> knownDevices, EventBus eventBus) {

        wifiManager = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        connectivityReceiver = new ConnectivityReceiver(app, knownDevices, eventBus, false);
        connectivityReceiver.registerConnectivityReceiver(app);

        // This holds its own thread for scanning and can be paused/resumed
        scanStarter = new ScanStarter(wifiManager);
        Thread scan = new Thread(scanStarter);
        scan.start();

    }

    /**
     * Takes effect from the next scan-results broadcast; results already delivered are not
     * processed again.
     */
    public void setPermissionInConnectivityReceiver(boolean hasPermission){
        connectivityReceiver.setHasPermission(hasPermission);
    }

    /**
     * A timed wait already under way is not cut short, so one more scan can start before the
     * thread settles into its paused wait.
     */
    public void pauseScanning() {
        scanStarter.pause();
    }

    /**
     * Does nothing unless paused, so it never adds an extra scan while scanning runs normally.
     */
    public void resumeScanning() {
        scanStarter.resume();
    }

    /**
     * Clears the scanned list and moves every found device back to known, posting one event per
     * device. resumeNow also clears the paused flag and wakes the thread, so a scan starts at
     * once.
     */
    public void refreshScan() {
        connectivityReceiver.removeAllScanResults();
        scanStarter.resumeNow();
    }

    public Device getDevice(String deviceId) {
        return connectivityReceiver.getDevice(deviceId);
    }

    public int getNumberOfDevices() {
        return connectivityReceiver.getNumberOfDevices();
    }

    public List<Device> getScanned() {
        return connectivityReceiver.getScanned();
    }

    public List<Device> getFound() {
        return connectivityReceiver.getFound();
    }

    public List<Device> getKnown() {
        return connectivityReceiver.getKnown();
    }

    public void deviceSaved(Device d) {
        connectivityReceiver.deviceSaved(d);
    }

    public void removeFoundOrKnownDevice(Device d) {
        connectivityReceiver.removeDeviceFromFoundOrKnown(d);
    }

    /**
     * Connected is checked first because the connected device also sits in the found or known
     * list. A device in the scanned list, or in no list at all, comes out as Scanned.
     */
    public ConnectionStatus getConnectionStatus(Device device) {
        if (connectivityReceiver.isWiFiConnectedTo(device)) {
            return ConnectionStatus.Connected;
        } else if (connectivityReceiver.isDeviceInFound(device)) {
            return ConnectionStatus.Found;
        } else if (connectivityReceiver.isDeviceInKnown(device)) {
            return ConnectionStatus.Known;
        } else {
            return ConnectionStatus.Scanned;
        }
    }

    public boolean isWiFiConnectedTo(Device device) {
        return connectivityReceiver.isWiFiConnectedTo(device);
    }

    public ConnectivityReceiver getConnectivityReceiver() {
        return connectivityReceiver;
    }

    /**
     * Only disconnects, and only when this device's SSID is the current connection. The saved
     * configuration is left in place.
     */
    public void disconnectAndRemoveNetworkFor(Device device) {
        if (connectivityReceiver.isWiFiConnectedTo(device)) {
            wifiManager.disconnect();
        }
    }

    /**
     * Reuses a saved configuration whose quoted SSID matches the device id, with the device's
     * current password. Otherwise it adds and
     * saves one, then re-reads it so the stored networkId is used. Returns null if adding, saving
     * or enabling fails.
     */
    public WifiConfiguration connectTo(Device device) {

        // The lookup matches on the device id wrapped in double quotes, the form in which saved
        // SSIDs are stored.
        WifiConfiguration wifiConfiguration = getConfiguredWifiConfigurationFor(device);
        if (wifiConfiguration == null) {
            wifiConfiguration = device.createWifiConfiguration();
            // try a simple increase first, shift all priorities down only when the maximum is reached
            int lowest = getMaxPriority() + 1;
            wifiConfiguration.priority = lowest >= MAX_PRIORITY ? shiftPriorityAndSave() : lowest;
            boolean success = false;
            if (wifiManager.addNetwork(wifiConfiguration) != -1) {
                if (wifiManager.saveConfiguration()) {
                    wifiConfiguration = getConfiguredWifiConfigurationFor(device);
                    success = true;
                }
            }
            // Covers a failed add or save, and a re-read that finds no configuration with the
            // quoted SSID.
            if (!success || wifiConfiguration == null) {
                Log.e(TAG, "Error adding new WiFi configuration for device connection");
                return null;
            }
        } else {
            // The saved configuration takes the device's current password, e.g. one re-entered
            // after a failed authentication.
            wifiConfiguration.preSharedKey = device.createWifiConfiguration().preSharedKey;
            wifiManager.updateNetwork(wifiConfiguration);
        }

        // Passing true to enableNetwork disables the other saved networks so the system joins this
        // one. The connection itself is reported later through the receiver's broadcasts.
        if (wifiManager.enableNetwork(wifiConfiguration.networkId, true)) {
            wifiManager.reconnect();
            return wifiConfiguration;
        } else {
            Log.d(TAG, "Error enabling device WiFi connection");
            return null;
        }
    }

    public void dispose(App app) {
        scanStarter.dispose();
        connectivityReceiver.unregisterConnectivityReceiver(app);
    }

    /**
     * Returns 0 when no network has a positive priority, so the first network added gets priority
     * 1.
     */
    private int getMaxPriority() {
        int max = 0;
        for (WifiConfiguration w : wifiManager.getConfiguredNetworks()) {
            if (w.priority > max) {
                max = w.priority;
            }
        }
        return max;
    }

    /**
     * Renumbering in ascending order of current priority keeps the networks' relative order.
     * Example: priorities 5, 999998 and 12 become 0, 2 and 1, and 3 is returned, one above the new
     * top.
     */
    private int shiftPriorityAndSave() {
        // moves all networks into priority range from 0 - n
        List<WifiConfiguration> configs = wifiManager.getConfiguredNetworks();
        sortByPriority(configs);
        int size = configs.size();
        for (int i = 0; i < size; i++) {
            WifiConfiguration config = configs.get(i);
            config.priority = i;
            wifiManager.updateNetwork(config);
        }
        wifiManager.saveConfiguration();
        return size;
    }

    /**
     * Ascending by priority, so the lowest-priority network ends up at index 0.
     */
    private void sortByPriority(List<WifiConfiguration> configs) {
        Collections.sort(configs, new Comparator<WifiConfiguration>() {
            @Override
            public int compare(WifiConfiguration lhs, WifiConfiguration rhs) {
                return lhs.priority - rhs.priority;
            }
        });
    }

    /**
     * Returns the first saved network whose SSID equals the quoted id, e.g. id abc matches "abc"
     * including the quotes. Returns null when nothing matches or the system returns no list.
     */
    private WifiConfiguration getConfiguredWifiConfigurationFor(Device device) {
        List<WifiConfiguration> wifiConfigurations = wifiManager.getConfiguredNetworks();
        if (wifiConfigurations != null) {
            for (WifiConfiguration w : wifiConfigurations) {
                if (w.SSID.equals(String.format("\"%s\"", device.getDeviceId()))) {
                    return w;
                }
            }
        }
        return null;
    }
}
