/*
 * Drives ConnectivityReceiver through Robolectric's shadow WifiManager: scan() installs fake
 * results and delivers the scan-results broadcast, and a private EventBus hands every DeviceEvent
 * to on(), which records it as a compact string so whole event sequences can be compared in order.
 * The list-movement tests build the receiver directly with saved tester ids, while the tests on
 * the joined tester, process network binding and Wi-Fi configurations go through the app's shared
 * Connectivity and TestApp helpers. setUp must run first so the bus knows this instance before any
 * scan.
 */
package com.cyretor.connectivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

import com.cyretor.TestApp;
import com.cyretor.app.App;
import com.cyretor.connectivity.event.DeviceAddedEvent;
import com.cyretor.connectivity.event.DeviceRemovedEvent;
import com.cyretor.connectivity.event.DeviceStatusChangedEvent;
import com.cyretor.device.Device;
import com.cyretor.device.DeviceEvent;
import com.cyretor.device.DeviceInfo;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowScanResult;

import java.util.ArrayList;
import java.util.List;

/**
 * How Wi-Fi scans move testers between scanned, found and known, and how they are joined.
 */
@RunWith(RobolectricTestRunner.class)
public class ConnectivityReceiverTest {

    private App app;
    private WifiManager wifiManager;
    /**
     * Events in arrival order, as "id Kind status@index" or, for a move, "id StatusChanged
     * old@oldIndex>new@newIndex"; tests clear it between phases.
     */
    private final List<String> events = new ArrayList<>();
    /**
     * A bus of its own rather than the default, so only events from receivers built by receiver()
     * reach on().
     */
    private final EventBus bus = new EventBus();

    @Subscribe
    public void on(DeviceEvent event) {
        // Stripping both words from the class name turns DeviceAddedEvent into "Added" and
        // DeviceStatusChangedEvent into "StatusChanged".
        String kind = event.getClass().getSimpleName().replace("Device", "").replace("Event", "");
        if (event instanceof DeviceAddedEvent) {
            kind += " " + ((DeviceAddedEvent) event).getConnectionStatus() + "@" + ((DeviceAddedEvent) event).getIndex();
        } else if (event instanceof DeviceStatusChangedEvent) {
            DeviceStatusChangedEvent changed = (DeviceStatusChangedEvent) event;
            // The old list and position come first, so a saved tester at known index 1 that shows
            // up in a scan records "Known@1>Found@0".
            kind += " " + changed.getOldStatus() + "@" + changed.getOldIndex() + ">" + changed.getConnectionStatus() + "@" + changed.getIndex();
        } else if (event instanceof DeviceRemovedEvent) {
            kind += " " + ((DeviceRemovedEvent) event).getConnectionStatus() + "@" + ((DeviceRemovedEvent) event).getIndex();
        }
        events.add(event.getDevice().getDeviceId() + " " + kind);
    }

    @Before
    public void setUp() {
        app = TestApp.loadedApp();
        wifiManager = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        // Without this registration on() gets nothing and every event assertion sees an empty
        // list.
        bus.register(this);
    }

    private ConnectivityReceiver receiver(String... savedIds) {
        List<DeviceInfo> saved = new ArrayList<>();
        for (String id : savedIds) {
            saved.add(new DeviceInfo(id));
        }
        // Each id becomes a saved DeviceInfo, so those testers start in the known list in the
        // order given; the last argument is true for every receiver built here.
        return new ConnectivityReceiver(app, saved, bus, true);
    }

    private void scan(ConnectivityReceiver receiver, String... ssids) {
        List<ScanResult> results = new ArrayList<>();
        for (String ssid : ssids) {
            // Every result shares one BSSID, signal level and frequency, so only the SSID tells
            // the results apart.
            results.add(ShadowScanResult.newInstance(ssid, "00:11:22:33:44:55", "", -50, 2412));
        }
        // The results must be set before the broadcast so they are in place when onReceive handles
        // SCAN_RESULTS_AVAILABLE_ACTION.
        shadowOf(wifiManager).setScanResults(results);
        receiver.onReceive(app, new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
    }

    private static List<String> ids(List<Device> devices) {
        List<String> ids = new ArrayList<>();
        for (Device device : devices) {
            ids.add(device.getDeviceId());
        }
        return ids;
    }

    @Test
    public void onlySsidsStartingWithTheTesterPrefixesAreTesters() {
        ConnectivityReceiver receiver = receiver();
        // Matching is case-sensitive and anchored at the start of the SSID: "idealS3",
        // "MyIDEALS4", "Home" and the empty SSID are all skipped, and scanned keeps scan order.
        scan(receiver, "IDEALS1", "TRENDC2", "idealS3", "MyIDEALS4", "Home", "");
        assertEquals(List.of("IDEALS1", "TRENDC2"), ids(receiver.getScanned()));
    }

    @Test
    public void scansMoveTestersBetweenScannedFoundAndKnownWithTheirPositions() {
        ConnectivityReceiver receiver = receiver("IDEALC1", "IDEALC2");
        // The two unsaved testers are added to scanned at 0 and 1; saved IDEALC2 leaves known
        // index 1 for found index 0, while IDEALC1, not in range, stays known.
        scan(receiver, "IDEALS1", "IDEALS2", "IDEALC2");
        assertEquals(List.of("IDEALS1 Added Scanned@0", "IDEALS2 Added Scanned@1",
                "IDEALC2 StatusChanged Known@1>Found@0"), events);

        // Saved after connecting: scanned becomes found.
        events.clear();
        // Saving a scanned tester keeps its index, 1, but moves it to found, which now holds
        // IDEALC2 and IDEALS2.
        receiver.deviceSaved(receiver.getDevice("IDEALS2"));
        assertEquals(List.of("IDEALS2 StatusChanged Scanned@1>Found@1"), events);

        // Out of range: found drops back to known, a vanished scanned tester goes.
        events.clear();
        scan(receiver, "IDEALC1", "Home");
        // Trace: IDEALS1 leaves scanned; IDEALC2 and then IDEALS2 leave found, each from index 0
        // as the list shrinks, and are appended to known after IDEALC1 at 1 and 2; last, IDEALC1
        // moves from known 0 to found 0.
        assertEquals(List.of("IDEALS1 Removed Scanned@0", "IDEALC2 StatusChanged Found@0>Known@1",
                "IDEALS2 StatusChanged Found@0>Known@2", "IDEALC1 StatusChanged Known@0>Found@0"), events);
        assertEquals(List.of(), ids(receiver.getScanned()));
        assertEquals(List.of("IDEALC1"), ids(receiver.getFound()));
        assertEquals(List.of("IDEALC2", "IDEALS2"), ids(receiver.getKnown()));

        // An empty scan drops nothing; the same scan twice adds nothing.
        events.clear();
        // The empty scan must not clear the lists, and repeating the previous scan must not re-add
        // or move anything, leaving three devices in all.
        scan(receiver);
        scan(receiver, "IDEALC1", "Home");
        assertEquals(List.of(), events);
        assertEquals(3, receiver.getNumberOfDevices());

        receiver.removeDeviceFromFoundOrKnown(receiver.getDevice("IDEALS2"));
        // The removal reports the index the tester held at that moment, 1 in known [IDEALC2,
        // IDEALS2].
        assertEquals(List.of("IDEALS2 Removed Known@1"), events);

        // A refresh drops the scanned testers and moves the found ones back to known.
        scan(receiver, "IDEALC1", "IDEALS9");
        events.clear();
        receiver.removeAllScanResults();
        // Refreshing removes IDEALS9 from scanned and appends the found IDEALC1 to known after
        // IDEALC2, giving index 1.
        assertEquals(List.of("IDEALS9 Removed Scanned@0", "IDEALC1 StatusChanged Found@0>Known@1"), events);
        assertEquals(List.of("IDEALC2", "IDEALC1"), ids(receiver.getKnown()));
        // Going back to known also drops the scan result the device held.
        assertEquals(null, receiver.getDevice("IDEALC1").getWifiScanResult());
    }

    @Test
    public void theConnectedTesterIsConnectedWhicheverListHoldsIt() {
        Connectivity connectivity = app.getConnectivity();
        connectivity.setPermissionInConnectivityReceiver(true);
        // TestApp.scan feeds these SSIDs to the app's own receiver, so both testers start in
        // scanned.
        TestApp.scan("IDEALS1", "IDEALS2");
        Device first = connectivity.getDevice("IDEALS1");
        assertEquals(ConnectionStatus.Scanned, connectivity.getConnectionStatus(first));

        TestApp.joinWifi("IDEALS1");
        // Joining a tester's Wi-Fi makes only that device Connected; IDEALS2 keeps the status of
        // its list.
        assertEquals(ConnectionStatus.Connected, connectivity.getConnectionStatus(first));
        assertEquals(first, connectivity.getConnectivityReceiver().getConnectedDevice());
        assertEquals(ConnectionStatus.Scanned, connectivity.getConnectionStatus(connectivity.getDevice("IDEALS2")));

        connectivity.deviceSaved(first);
        // Saving moves the joined tester to found, but its status still reads Connected, since the
        // joined device outranks the list that holds it.
        assertEquals(ConnectionStatus.Connected, connectivity.getConnectionStatus(first));

        TestApp.joinWifi("Home");
        assertEquals(ConnectionStatus.Found, connectivity.getConnectionStatus(first));
        // Joining a network that is not a tester clears the connected device, and the status falls
        // back to the list, found.
        assertEquals(null, connectivity.getConnectivityReceiver().getConnectedDevice());
    }

    @Test
    public void theAppIsBoundToATestersNetworkOnlyWhileItIsJoined() {
        Connectivity connectivity = app.getConnectivity();
        connectivity.setPermissionInConnectivityReceiver(true);
        ConnectivityManager connectivityManager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        TestApp.scan("IDEALS1");
        Network network = ShadowNetwork.newInstance(7);

        // Two rounds prove that leaving unregisters the callback, so joining again registers
        // exactly one new callback rather than adding a second.
        for (int i = 0; i < 2; i++) {
            TestApp.joinWifi("IDEALS1");
            assertEquals(1, shadowOf(connectivityManager).getNetworkCallbacks().size());
            // The test calls onAvailable by hand, as the system would once the network comes up;
            // that call is what binds the process to the network.
            shadowOf(connectivityManager).getNetworkCallbacks().iterator().next().onAvailable(network);
            assertEquals(network, connectivityManager.getBoundNetworkForProcess());

            TestApp.joinWifi("Home");
            assertEquals(0, shadowOf(connectivityManager).getNetworkCallbacks().size());
            assertEquals(null, connectivityManager.getBoundNetworkForProcess());
        }
    }

    @Test
    public void connectingReusesTheSavedConfigurationAndRenumbersPrioritiesAtTheCeiling() {
        Connectivity connectivity = app.getConnectivity();
        // Two networks already saved, one at 999998 and one at 5, so adding the tester above the
        // highest priority forces the priorities to be renumbered.
        for (int priority : new int[] {999998, 5}) {
            WifiConfiguration other = new WifiConfiguration();
            other.SSID = "\"Home" + priority + "\"";
            other.priority = priority;
            wifiManager.addNetwork(other);
        }
        Device device = new Device(new DeviceInfo("IDEALS1"));

        WifiConfiguration joined = connectivity.connectTo(device);
        List<WifiConfiguration> networks = wifiManager.getConfiguredNetworks();
        assertEquals(3, networks.size());
        for (WifiConfiguration network : networks) {
            // After renumbering, priorities run from 0 in order of the old values, with the joined
            // tester on top: Home5 becomes 0, Home999998 becomes 1 and the tester 2.
            int expected = network.SSID.equals("\"Home5\"") ? 0 : network.SSID.equals("\"Home999998\"") ? 1 : 2;
            assertEquals(network.SSID, expected, network.priority);
        }
        // The network enabled last must be the tester's own configuration.
        assertEquals(joined.networkId, (int) shadowOf(wifiManager).getLastEnabledNetwork().first);

        WifiConfiguration again = connectivity.connectTo(device);
        // A second connect finds the saved configuration by SSID and reuses its id instead of
        // adding a new network.
        assertEquals(joined.networkId, again.networkId);
        assertEquals(3, wifiManager.getConfiguredNetworks().size());
        // The second value of the last enableNetwork call is true, the flag that disables the
        // other networks.
        assertTrue(shadowOf(wifiManager).getLastEnabledNetwork().second);

        WifiConfiguration second = connectivity.connectTo(new Device(new DeviceInfo("IDEALS2")));
        assertNotEquals(joined.networkId, second.networkId);
        // A new tester below the ceiling just takes one above the current highest priority, 2, so
        // it gets 3 with no renumbering.
        assertEquals(3, wifiManager.getConfiguredNetworks().stream()
                .filter(n -> n.SSID.equals("\"IDEALS2\"")).findFirst().get().priority);
    }
}
