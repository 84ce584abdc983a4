/*
 * Keeps three lists of devices: scanned (seen in a scan, not saved), found (saved and seen) and
 * known (saved, not seen). It also keeps the one device the phone is connected to. Every change of
 * list membership posts an EventBus event with the device's list positions, so a list view can
 * mirror it. Wi-Fi broadcasts drive the updates: a scan-results broadcast reconciles the lists
 * with the latest device scan results, and every broadcast re-checks the connection. Connecting to
 * a listed device registers a network callback that binds the process to a Wi-Fi network. List
 * changes and copies take deviceLock, and events are posted after it is released.
 */
package com.cyretor.connectivity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.NetworkRequest;
import android.net.wifi.ScanResult;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.cyretor.app.App;
import com.cyretor.connectivity.event.DeviceAddedEvent;
import com.cyretor.connectivity.event.DeviceRemovedEvent;
import com.cyretor.connectivity.event.DeviceStatusChangedEvent;
import com.cyretor.connectivity.event.DeviceUpdatedEvent;
import com.cyretor.device.Device;
import com.cyretor.device.DeviceInfo;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class ConnectivityReceiver extends BroadcastReceiver {

    private static final String TAG = "ConnectivityReceiver";

    private final WifiManager wifiManager;
    private final ConnectivityManager connectivityManager;
    private final EventBus eventBus;
    /**
     * While false, processScanResults skips its work entirely, so the lists only change through
     * the public methods and connection checks.
     */
    private boolean hasPermission;

    /**
     * Set when the current Wi-Fi SSID matches a listed device, and cleared only by
     * notifyDeviceDisconnected.
     */
    private Device connectedDevice;
    /**
     * The callback registered by the last bindToNetwork, until the device disconnects.
     */
    private ConnectivityManager.NetworkCallback boundNetworkCallback;
    /**
     * Positions carried in events are indexes into these lists. Additions are always appended, so
     * a new device's position is the list's last index.
     */
    private List<Device> scanned;
    private List<Device> found;
    private List<Device> known;
    /**
     * Guards the three lists in the copying getters and in each add, remove or move helper.
     */
    private final Object deviceLock = new Object();

    public ConnectivityReceiver(App app, List<DeviceInfo> knownDevices, EventBus eventBus, boolean hasPermission) {
        wifiManager = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        connectivityManager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        this.eventBus = eventBus;
        this.hasPermission = hasPermission;

        scanned = new LinkedList<>();
        found = new LinkedList<>();
        known = new LinkedList<>();

        // Every saved device starts in known. The first one whose id matches the current SSID
        // becomes the connected device, and it stays in known.
        for (DeviceInfo deviceInfo : knownDevices) {
            Device d = new Device(deviceInfo);
            known.add(d);
            if (connectedDevice == null) {
                if (isWiFiConnectedTo(d)) {
                    connectedDevice = d;
                }
            }
        }
        // Connectivity passes false for hasPermission, so in that case this first pass changes
        // nothing.
        processScanResults();
        // If the loop already found the connected device, this only checks whether it is still
        // connected. Otherwise it can pick up a connection and bind to the network.
        processConnectivityChange();
    }

    public void setHasPermission(boolean hasPermission){
        this.hasPermission = hasPermission;
    }

    int getNumberOfDevices() {
        synchronized(deviceLock) {
            // Total across all three lists.
            return scanned.size() + found.size() + known.size();
        }
    }

    List<Device> getScanned() {
        synchronized(deviceLock) {
            // Returns a copy, so callers can iterate it while broadcasts change the live list.
            return new LinkedList<Device>(scanned);
        }
    }

    List<Device> getFound() {
        synchronized(deviceLock) {
            return new LinkedList<Device>(found);
        }
    }

    List<Device> getKnown() {
        synchronized(deviceLock) {
            return new LinkedList<Device>(known);
        }
    }

    /**
     * All four actions run the connection check. Only the scan-results action also reconciles the
     * lists.
     */
    void registerConnectivityReceiver(Context context) {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        intentFilter.addAction(WifiManager.SUPPLICANT_CONNECTION_CHANGE_ACTION);
        intentFilter.addAction(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION);
        intentFilter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
        context.registerReceiver(this, intentFilter);
    }

    void unregisterConnectivityReceiver(Context context) {
        context.unregisterReceiver(this);
    }

    /**
     * Iterates over copies because each removal or move changes the live lists.
     */
    void removeAllScanResults() {
        // drops all scanned devices and moves found devices back to known without their scan result
        for (Device d : getScanned()) {
            removeScanned(d);
        }
        for (Device d : getFound()) {
            d.setWifiScanResult(null);
            moveFromFoundToKnown(d);
        }
    }

    /**
     * Called after a device is saved. A scanned device was just in range, so it goes straight to
     * found. A device already in found or known only gets an updated event at its current
     * position.
     */
    void deviceSaved(Device d) {

        if (isDeviceInScanned(d)) {

            // move device out of scanned into found, notify appropriately
            moveFromScannedToFound(d);
        } else {
            // the device was already in found or known so can notify this
            notifyDeviceUpdated(d);
        }
    }

    /**
     * Known is checked before found. The index is taken before removal so the event carries the
     * position the device had. A device in neither list, including one still in scanned, gets no
     * event.
     */
    void removeDeviceFromFoundOrKnown(Device d) {
        DeviceRemovedEvent deviceRemovedEvent = null;
        synchronized(deviceLock) {
            if (isDeviceInKnown(d)) {
                int position = known.indexOf(d);
                known.remove(d);
                deviceRemovedEvent = new DeviceRemovedEvent(d, ConnectionStatus.Known, position);
            } else if (isDeviceInFound(d)) {
                int position = found.indexOf(d);
                found.remove(d);
                deviceRemovedEvent = new DeviceRemovedEvent(d, ConnectionStatus.Found, position);
            }
        }
        if (deviceRemovedEvent != null) {
            eventBus.post(deviceRemovedEvent);
        }
    }

    /**
     * Searches scanned, then found, then known, and returns the first exact id match. A null or
     * empty id returns null without searching.
     */
    Device getDevice(String deviceId) {
        if (TextUtils.isEmpty(deviceId)) {
            return null;
        }
        synchronized(deviceLock) {
            for (Device d : scanned) {
                if (deviceId.equals(d.getDeviceId())) {
                    return d;
                }
            }
            for (Device d : found) {
                if (deviceId.equals(d.getDeviceId())) {
                    return d;
                }
            }
            for (Device d : known) {
                if (deviceId.equals(d.getDeviceId())) {
                    return d;
                }
            }
        }
        return null;
    }

    /**
     * Needs Wi-Fi enabled and either a connected network or a supplicant state of COMPLETED. The
     * SSID is compared with surrounding quotes removed, e.g. "abc" becomes abc; an unquoted SSID
     * is compared as is.
     */
    boolean isWiFiConnectedTo(Device d) {
        if (wifiManager.isWifiEnabled()) {
            NetworkInfo networkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            if (networkInfo != null && wifiInfo != null) {
                if (networkInfo.isConnected() || wifiInfo.getSupplicantState().equals(SupplicantState.COMPLETED)) {
                    String ssid = wifiInfo.getSSID();
                    if (!TextUtils.isEmpty(ssid)) {
                        if (ssid.startsWith("\"") && ssid.endsWith("\"")) {
                            // note that SSID in wifiManager.getConnectionInfo() may be enclosed in quotes
                            ssid = ssid.substring(1, ssid.length() - 1);
                            if (d.getDeviceId().equals(ssid)) {
                                return true;
                            }
                        } else {
                            if (d.getDeviceId().equals(ssid)) {
                                return true;
                            }
                        }
                    }
                }
            }
        }
        return false;
    }

    boolean isDeviceInScanned(Device d) {
        // Membership is by object identity, not equals, here and in the next two checks.
        return isDeviceIn(d, scanned);
    }

    boolean isDeviceInKnown(Device d) {
        return isDeviceIn(d, known);
    }

    boolean isDeviceInFound(Device d) {
        return isDeviceIn(d, found);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Every broadcast, whatever its action, ends with a connection check.
        Log.d(TAG, "onReceive: " + intent.getAction() + " - " + wifiManager.getConnectionInfo().getSupplicantState());
        if (WifiManager.SCAN_RESULTS_AVAILABLE_ACTION.equals(intent.getAction())) {
            processScanResults();
        }
        processConnectivityChange();
    }

    /**
     * Only networks whose SSID starts with one of Device's two prefixes count as devices; all
     * others are ignored.
     */
    private boolean acceptDevice(ScanResult r) {
        return !TextUtils.isEmpty(r.SSID) && (r.SSID.startsWith(Device.SSID_IDEAL_PREFIX) || r.SSID.startsWith(Device.SSID_TREND_PREFIX));
    }

    private List<ScanResult> filterForDeviceScanResults(List<ScanResult> allScanResults) {
        List<ScanResult> deviceScanResults = new ArrayList<>(allScanResults.size());
        for (ScanResult r : allScanResults) {
            if (acceptDevice(r)) {
                deviceScanResults.add(r);
            }
        }
        return deviceScanResults;
    }

    private boolean isDeviceInScanResults(Device d, List<ScanResult> deviceScanResults) {
        for (ScanResult r : deviceScanResults) {
            if (d.isFor(r)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Collects first and removes afterwards, because removing from a LinkedList while iterating it
     * would throw ConcurrentModificationException.
     */
    private void removeScannedNoLongerAvailable(List<ScanResult> currentScanResults) {
        // scanned devices no longer seen are removed
        List<Device> disappeared = new LinkedList<Device>();
        for (Device d : scanned) {
            if (!isDeviceInScanResults(d, currentScanResults)) {
                disappeared.add(d);
            }
        }
        for (Device d : disappeared) {
            removeScanned(d);
        }
    }

    private void removeScanned(Device d) {
        DeviceRemovedEvent deviceRemovedEvent;
        synchronized(deviceLock) {
            int position = scanned.indexOf(d);
            scanned.remove(d);
            deviceRemovedEvent = new DeviceRemovedEvent(d, ConnectionStatus.Scanned, position);
        }
        eventBus.post(deviceRemovedEvent);
    }

    /**
     * Same two-pass pattern as for scanned devices. Here the devices are moved to known rather
     * than dropped.
     */
    private void removeFoundNoLongerAvailable(List<ScanResult> currentScanResults) {
        // found devices no longer seen drop back to known
        List<Device> nowKnown = new LinkedList<Device>();
        for (Device d : found) {
            if (!isDeviceInScanResults(d, currentScanResults)) {
                nowKnown.add(d);
            }
        }
        for (Device d : nowKnown) {
            moveFromFoundToKnown(d);
        }
    }

    private void moveFromFoundToKnown(Device d) {
        moveDeviceStatus(d, found, ConnectionStatus.Found, known, ConnectionStatus.Known);
    }

    private void moveFromKnownToFound(Device d, ScanResult r) {
        d.setWifiScanResult(r);
        moveDeviceStatus(d, known, ConnectionStatus.Known, found, ConnectionStatus.Found);
    }

    private void moveFromScannedToFound(Device d) {
        moveDeviceStatus(d, scanned, ConnectionStatus.Scanned, found, ConnectionStatus.Found);
    }

    /**
     * removePos is the index before removal and addPos the last index after appending. Example:
     * moving B from [A, B, C] into [D] gives removePos 1 and addPos 1, with to becoming [D, B].
     */
    private void moveDeviceStatus(Device d, List<Device> from, ConnectionStatus fromStatus, List<Device> to, ConnectionStatus toStatus) {
        DeviceStatusChangedEvent deviceStatusChangedEvent;
        synchronized(deviceLock) {
            int removePos = from.indexOf(d);
            from.remove(d);
            to.add(d);
            int addPos = to.size() - 1;
            deviceStatusChangedEvent = new DeviceStatusChangedEvent(d, toStatus, addPos, fromStatus, removePos);
        }
        eventBus.post(deviceStatusChangedEvent);
    }

    /**
     * Removals run before additions. A found device missing from the results goes to known, and a
     * known device matching a result is moved back to found by the loop that follows.
     */
    private void removeNonSeenScanResults(List<ScanResult> deviceScanResults) {
        removeScannedNoLongerAvailable(deviceScanResults);
        removeFoundNoLongerAvailable(deviceScanResults);
    }

    /**
     * A known match moves to found and keeps this scan result. Otherwise a new scanned device is
     * created only when no scanned or found device matches, so repeated results for one network
     * add a single device, and an already listed device is left as it is.
     */
    private void updateFromScanResult(ScanResult r) {

        Device kd = getKnownDeviceFor(r);
        if (kd != null) {
            moveFromKnownToFound(kd, r);
        } else {
            if (getScannedDeviceFor(r) == null && getFoundDeviceFor(r) == null) {
                DeviceAddedEvent deviceAddedEvent;
                synchronized(deviceLock) {
                    Device newDevice = new Device(r);
                    scanned.add(newDevice);
                    int addPos = scanned.size() - 1;
                    deviceAddedEvent = new DeviceAddedEvent(newDevice, ConnectionStatus.Scanned, addPos);
                }
                eventBus.post(deviceAddedEvent);
            }
        }
    }

    private Device getScannedDeviceFor(ScanResult r) {
        return getDeviceFor(r, scanned);
    }

    private Device getKnownDeviceFor(ScanResult r) {
        return getDeviceFor(r, known);
    }

    private Device getFoundDeviceFor(ScanResult r) {
        return getDeviceFor(r, found);
    }

    private Device getDeviceFor(ScanResult r, List<Device> deviceList) {
        for (Device d : deviceList) {
            if (d.isFor(r)) {
                return d;
            }
        }
        return null;
    }

    private boolean isDeviceIn(Device d, List<Device> deviceList) {
        for (Device ld : deviceList) {
            if (d == ld) {
                return true;
            }
        }
        return false;
    }

    /**
     * Checks scanned, then known, then found, and posts nothing if the device is in no list.
     */
    private void notifyDeviceUpdated(Device d) {
        DeviceUpdatedEvent deviceUpdatedEvent = null;
        synchronized(deviceLock) {
            if (isDeviceInScanned(d)) {
                int pos = scanned.indexOf(d);
                deviceUpdatedEvent = new DeviceUpdatedEvent(d, ConnectionStatus.Scanned, pos);
            } else if (isDeviceInKnown(d)) {
                int pos = known.indexOf(d);
                deviceUpdatedEvent = new DeviceUpdatedEvent(d, ConnectionStatus.Known, pos);
            } else if (isDeviceInFound(d)) {
                int pos = found.indexOf(d);
                deviceUpdatedEvent = new DeviceUpdatedEvent(d, ConnectionStatus.Found, pos);
            }
        }
        if (deviceUpdatedEvent != null) {
            eventBus.post(deviceUpdatedEvent);
        }
    }

    /**
     * A null or empty result list leaves every list untouched, so an empty scan does not drop
     * devices.
     */
    private void processScanResults() {
        // scan results are only processed once permission has been granted
        if (hasPermission) {
            List<ScanResult> scanResults = wifiManager.getScanResults();
            if (scanResults != null && scanResults.size() > 0) {
                List<ScanResult> fullResultsOfOnlyDevicesSeen = filterForDeviceScanResults(scanResults);
                removeNonSeenScanResults(fullResultsOfOnlyDevicesSeen);
                for (ScanResult r : fullResultsOfOnlyDevicesSeen) {
                    updateFromScanResult(r);
                }
            }
        }
    }

    /**
     * Three cases. If the connected device's SSID no longer matches, or the link is neither
     * connected nor COMPLETED, it is disconnected. With no connected device, a connected SSID that
     * names a listed device becomes the connected device. If Wi-Fi is off or its info is missing,
     * any connected device is disconnected.
     */
    private void processConnectivityChange() {
        if (wifiManager.isWifiEnabled()) {
            NetworkInfo networkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            if (networkInfo != null && wifiInfo != null) {
                Log.d(TAG, "processConnectivityChange: " + networkInfo.toString() + " - " + wifiInfo.toString());

                // note that SSID in wifiManager.getConnectionInfo() may be enclosed in quotes
                String ssid = wifiInfo.getSSID();
                if (!TextUtils.isEmpty(ssid) && ssid.startsWith("\"") && ssid.endsWith("\"")) {
                    ssid = ssid.substring(1, ssid.length() - 1);
                }

                // has there been a connection/disconnection of the current device?
                if (connectedDevice != null) {
                    // When switching from device A to device B, this broadcast only disconnects A.
                    // B is picked up on a later broadcast, because the else branch is not reached
                    // in this pass.
                    if (!connectedDevice.getDeviceId().equals(ssid) ||
                            !(networkInfo.isConnected() || wifiInfo.getSupplicantState().equals(SupplicantState.COMPLETED))) {
                        notifyDeviceDisconnected();
                    }
                } else if (!TextUtils.isEmpty(ssid) &&
                        (networkInfo.isConnected() || wifiInfo.getSupplicantState().equals(SupplicantState.COMPLETED))) {

                    // Only a device in one of the three lists can become the connected device; any
                    // other network is ignored.
                    Device device = getDevice(ssid);
                    if (device != null) {
                        Log.d(TAG, "Device connected: " + ssid);
                        connectedDevice = device;
                        notifyDeviceUpdated(device);

                        // bind the app to this network once it is available
                        bindToNetwork(ssid);
                    }
                }
            } else if (connectedDevice != null) {
                notifyDeviceDisconnected();
            }
        } else if (connectedDevice != null) {
            notifyDeviceDisconnected();
        }
    }

    /**
     * Returns early below Lollipop. Otherwise it drops the previous callback and binding, then
     * registers a request that matches any network with Wi-Fi transport; the ssid appears only in
     * the log.
     */
    void bindToNetwork(String ssid) {

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            Log.i(TAG, "SDK version is below Lollipop. No need to bind process to network. Skipping...");
            return;
        }

        Log.i(TAG, "Currently active network is not " + ssid + ", would bind the app to use this when available");

        // We register the request and the callback in order to be triggered when the network will be available
        NetworkRequest.Builder builder = new NetworkRequest.Builder();
        //set the transport type do WIFI
        builder.addTransportType(NetworkCapabilities.TRANSPORT_WIFI);

        unbindFromNetwork();
        boundNetworkCallback = networkCallback();
        connectivityManager.registerNetworkCallback(builder.build(), boundNetworkCallback);
    }

    /**
     * Drops the callback of the last bindToNetwork and the process's binding to its network.
     */
    private void unbindFromNetwork() {
        // Nothing happens when no callback is registered, so the process binding is cleared only
        // if this class set one up.
        if (boundNetworkCallback != null) {
            connectivityManager.unregisterNetworkCallback(boundNetworkCallback);
            boundNetworkCallback = null;
            // From M the binding is cleared with bindProcessToNetwork(null); before that, with the
            // deprecated static setProcessDefaultNetwork(null).
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                connectivityManager.bindProcessToNetwork(null);
            } else {
                ConnectivityManager.setProcessDefaultNetwork(null);
            }
        }
    }

    /**
     * Returns null below Lollipop; bindToNetwork only calls it on Lollipop or later.
     */
    ConnectivityManager.NetworkCallback networkCallback() {
        ConnectivityManager.NetworkCallback networkCallbackNewApi = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            networkCallbackNewApi = new ConnectivityManager.NetworkCallback() {
                @Override
                public void onAvailable(Network network) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        Log.i(TAG, "Network is Available. Network Info: " + connectivityManager.getNetworkInfo(network));

                        // in >=M we can bind with one statement
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            // Binds the whole process to this network, so the app's sockets use it
                            // instead of the system default.
                            connectivityManager.bindProcessToNetwork(network);
                        } else {
                            // before M, do with deprecated API:
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                ConnectivityManager.setProcessDefaultNetwork(network);
                            }
                        }
                    }
                }
            };
        }
        return networkCallbackNewApi;
    }

    /**
     * Callers always check that connectedDevice is non-null first. The field is cleared before the
     * event is posted, so subscribers reading getConnectedDevice see null.
     */
    private void notifyDeviceDisconnected() {
        Log.d(TAG, "Current device disconnected: " + connectedDevice.getDeviceId());
        Device tempConnectedDevice = connectedDevice;
        connectedDevice = null;
        unbindFromNetwork();
        notifyDeviceUpdated(tempConnectedDevice);
    }

    /**
     * Read without deviceLock; the field is written from the broadcast path.
     */
    public Device getConnectedDevice() { return connectedDevice; }
}
