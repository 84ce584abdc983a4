/*
 * Robolectric tests that drive DeviceListActivity with fake Wi-Fi scans, network-state broadcasts,
 * typed passwords and clicks, then check the rows shown, the connection dialog, the saved
 * DeviceInfo entries, the phone's configured networks and the activity started next. Every test
 * calls launch first, because it sets the app and controller fields that the other helpers and
 * assertions read. The helpers pass control in a fixed order: scan or broadcast, then idle the
 * main looper so queued work runs, then read the list or dialog.
 */
package com.cyretor.device.list;

import static com.cyretor.TestApp.joinWifi;
import static com.cyretor.TestApp.scan;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cyretor.R;
import com.cyretor.TestApp;
import com.cyretor.app.App;
import com.cyretor.device.DeviceInfo;
import com.cyretor.device.job.DeviceJobActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Jobs 3 to 5: the device list, connecting to a tester and deleting saved testers.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceListActivityTest {

    /**
     * Set by launch and read by tests for the device database and system services such as the
     * WifiManager.
     */
    private App app;
    /**
     * Kept so a test can take the activity through lifecycle steps after launch, as the test that
     * backgrounds the app mid-connection does.
     */
    private ActivityController<DeviceListActivity> controller;

    /**
     * Restarts the test app with the given tester ids already saved, then runs the activity
     * through create, start and resume with setup().
     */
    private DeviceListActivity launch(String... savedIds) throws Exception {
        app = TestApp.restartWithSaved(savedIds);
        controller = Robolectric.buildActivity(DeviceListActivity.class).setup();
        return controller.get();
    }

    private static RecyclerView list(DeviceListActivity activity) {
        return activity.findViewById(R.id.multi_select_list_view);
    }

    /**
     * Rows read as id|product name, with a status for saved testers. Scanned testers come first,
     * then the "My testers" heading, then saved ones. The first scan leaves out HomeNetwork, which
     * is not a tester, and marks the saved IDEALC3003 "Not in range". The second scan drops
     * TRENDL2002, and IDEALC3003, now in range, shows "Connect" and stays only under the heading.
     */
    @Test
    public void listsScannedTestersHeadingAndSavedOnesAndFollowsScans() throws Exception {
        DeviceListActivity activity = launch("IDEALC3003");

        scan("IDEALS1001", "TRENDL2002", "HomeNetwork");

        assertEquals(List.of("IDEALS1001|SignalTEK II", "TRENDL2002|LanTEK", "My testers",
                "IDEALC3003|SignalTEK CT|Not in range"), TestApp.rows(list(activity)));
        assertEquals(View.GONE, activity.findViewById(R.id.device_list_empty).getVisibility());

        scan("IDEALS1001", "IDEALC3003", "IDEALN4004");

        assertEquals(List.of("IDEALS1001|SignalTEK II", "IDEALN4004|NaviTEK II", "My testers",
                "IDEALC3003|SignalTEK CT|Connect"), TestApp.rows(list(activity)));
    }

    /**
     * The empty layout follows the rows: it shows with nothing saved or scanned, hides once one
     * tester is scanned, and shows again when a scan holds only a network that is not a tester.
     */
    @Test
    public void showsEmptyLayoutWithoutTesters() throws Exception {
        DeviceListActivity activity = launch();
        View empty = activity.findViewById(R.id.device_list_empty);
        assertEquals(View.VISIBLE, empty.getVisibility());

        scan("TRENDX5005");
        assertEquals(View.GONE, empty.getVisibility());

        scan("HomeNetwork");
        assertEquals(View.VISIBLE, empty.getVisibility());
    }

    /**
     * Wraps the SSID in double quotes, the form that Wi-Fi extra info uses for a named network.
     * networkStateOf is used directly for extra info that must go through unquoted.
     */
    private static void networkState(String ssid, NetworkInfo.DetailedState detailed, NetworkInfo.State state) {
        networkStateOf("\"" + ssid + "\"", detailed, state);
    }

    private static void networkStateOf(String extraInfo, NetworkInfo.DetailedState detailed, NetworkInfo.State state) {
        // The arguments are the detailed state, Wi-Fi as the network type, subtype 0, available,
        // and the coarse state.
        NetworkInfo info = ShadowNetworkInfo.newInstance(detailed, ConnectivityManager.TYPE_WIFI, 0, true, state);
        info.setExtraInfo(extraInfo);
        Intent intent = new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        intent.putExtra(WifiManager.EXTRA_NETWORK_INFO, info);
        org.robolectric.RuntimeEnvironment.getApplication().sendBroadcast(intent);
        // Runs the queued main-looper work, so any receiver has handled the broadcast before the
        // helper returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Looks in the framework fragment manager, not the support one. The result is null when no
     * connection dialog is open.
     */
    private static DialogFragment connectionDialog(DeviceListActivity activity) {
        return (DialogFragment) activity.getFragmentManager().findFragmentByTag("TAG_FRAGMENT_CONNECTION");
    }

    /**
     * Waiting a further second after the CONNECTED broadcast and the join lets delayed work
     * finish. By then the tester is saved with the password expected for a newly joined tester and
     * listed as "Connected" under the heading, and DeviceJobActivity is started with its SSID.
     */
    @Test
    public void connectingToAScannedTesterSavesItAndOpensItsScreen() throws Exception {
        DeviceListActivity activity = launch();
        DialogFragment dialog = openDialogFor(activity, "IDEALS1001");
        assertTrue(dialog.getDialog().isShowing());

        networkState("IDEALS1001", NetworkInfo.DetailedState.CONNECTED, NetworkInfo.State.CONNECTED);
        joinWifi("IDEALS1001");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        List<DeviceInfo> saved = app.getDatabaseHelper().getDeviceInfoDao().queryForAll();
        assertEquals(1, saved.size());
        assertEquals("IDEALS1001", saved.get(0).getDeviceId());
        assertEquals("ideal001606", saved.get(0).getDevicePassword());
        assertEquals(List.of("My testers", "IDEALS1001|SignalTEK II|Connected"), TestApp.rows(list(activity)));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(DeviceJobActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("IDEALS1001", next.getStringExtra("SSID"));
    }

    /**
     * When the phone is already on the tester's network, tapping the row saves it and opens its
     * screen without showing a connection dialog.
     */
    @Test
    public void aTesterAlreadyJoinedIsSavedAndOpenedAtOnce() throws Exception {
        DeviceListActivity activity = launch();
        joinWifi("IDEALS1001");

        openDialogFor(activity, "IDEALS1001");

        assertEquals(null, connectionDialog(activity));
        assertEquals(1, app.getDatabaseHelper().getDeviceInfoDao().queryForAll().size());
        assertEquals(DeviceJobActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Position 1 is the saved tester because position 0 is the "My testers" heading. The tap goes
     * to the row's connection button, not to the row itself. Reconnecting must keep the password
     * the saved entry already had.
     */
    @Test
    public void reconnectingASavedTesterKeepsItsPassword() throws Exception {
        DeviceListActivity activity = launch("IDEALS1001");
        scan("IDEALS1001");
        // Reads the rows before looking up a holder, because findViewHolderForAdapterPosition
        // returns null for a position with no laid-out holder.
        TestApp.rows(list(activity));
        list(activity).findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.device_list_tester_connection).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        networkState("IDEALS1001", NetworkInfo.DetailedState.CONNECTED, NetworkInfo.State.CONNECTED);
        joinWifi("IDEALS1001");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        assertEquals(null, connectionDialog(activity));
        assertEquals("saved-password", app.getDatabaseHelper().getDeviceInfoDao().queryForAll().get(0).getDevicePassword());
    }

    /**
     * The invalid-password hint starts out INVISIBLE. It turns visible after an authenticating
     * attempt ends in a disconnect while the supplicant reports DISCONNECTED. The typed " secret99
     * " is saved trimmed and quoted as "\"secret99\"". Only one configured network remains
     * afterwards, and the hint is hidden again.
     */
    @Test
    public void failedAuthenticationAsksForPasswordAndRetriesWithIt() throws Exception {
        DeviceListActivity activity = launch();
        View dialogView = openDialogFor(activity, "IDEALS1001").getDialog().findViewById(R.id.device_connection_invalid_password);
        assertEquals(View.INVISIBLE, dialogView.getVisibility());

        networkState("IDEALS1001", NetworkInfo.DetailedState.AUTHENTICATING, NetworkInfo.State.CONNECTING);
        networkState("IDEALS1001", NetworkInfo.DetailedState.DISCONNECTED, NetworkInfo.State.DISCONNECTED);
        // The supplicant gave up on the network.
        WifiInfo disconnected = ShadowWifiInfo.newInstance();
        shadowOf(disconnected).setSupplicantState(SupplicantState.DISCONNECTED);
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(disconnected);
        assertEquals(View.VISIBLE, dialogView.getVisibility());

        ((EditText) dialogView.findViewById(R.id.device_connection_password)).setText(" secret99 ");
        TestApp.click(dialogView.findViewById(R.id.device_connection_connect));

        WifiManager wifiManager = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        List<WifiConfiguration> networks = wifiManager.getConfiguredNetworks();
        assertEquals(1, networks.size());
        assertEquals("\"secret99\"", networks.get(0).preSharedKey);
        assertEquals(View.INVISIBLE, dialogView.getVisibility());
    }

    /**
     * Scans only the given SSID, so with no tester saved it is the row at position 0. Tapping that
     * row opens the connection dialog, which is returned, or null if none is showing.
     */
    private DialogFragment openDialogFor(DeviceListActivity activity, String ssid) {
        scan(ssid);
        TestApp.rows(list(activity));
        list(activity).findViewHolderForAdapterPosition(0).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return connectionDialog(activity);
    }

    /**
     * Sets the WifiManager shadow to fail when a network is added. The dialog's message then shows
     * the connection error text.
     */
    @Test
    public void aNetworkThePhoneRefusesToAddShowsTheError() throws Exception {
        DeviceListActivity activity = launch();
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setAddNetworkFailure();

        DialogFragment dialog = openDialogFor(activity, "IDEALS1001");

        TextView message = dialog.getDialog().findViewById(R.id.device_connection_message);
        assertEquals(activity.getString(R.string.device_connection_error), message.getText().toString());
    }

    /**
     * The activity is paused, stopped and resumed while connecting. Broadcasts whose extra info is
     * "<unknown ssid>" or "0x", or that show HomeNetwork still CONNECTING, leave the "connecting"
     * message as it was. Only a CONNECTED broadcast for another named network shows the error, and
     * nothing is saved.
     */
    @Test
    public void joiningAnotherNetworkFailsTheConnectionButUnknownOnesAreIgnored() throws Exception {
        DeviceListActivity activity = launch();
        DialogFragment dialog = openDialogFor(activity, "IDEALS1001");
        TextView message = dialog.getDialog().findViewById(R.id.device_connection_message);
        // The app goes to the background and comes back while connecting.
        controller.pause().stop().restart().start().resume();

        networkStateOf("<unknown ssid>", NetworkInfo.DetailedState.CONNECTED, NetworkInfo.State.CONNECTED);
        networkStateOf("0x", NetworkInfo.DetailedState.CONNECTED, NetworkInfo.State.CONNECTED);
        networkState("HomeNetwork", NetworkInfo.DetailedState.CONNECTING, NetworkInfo.State.CONNECTING);
        assertEquals(activity.getString(R.string.device_connection_connecting), message.getText().toString());

        networkState("HomeNetwork", NetworkInfo.DetailedState.CONNECTED, NetworkInfo.State.CONNECTED);
        assertEquals(activity.getString(R.string.device_connection_error), message.getText().toString());
        assertTrue(app.getDatabaseHelper().getDeviceInfoDao().queryForAll().isEmpty());
    }

    /**
     * Nine DISCONNECTED broadcasts followed by removing the network and waiting 200 ms leave zero
     * configured networks, so nine disconnects start no retry. The tenth disconnect, after another
     * 200 ms, leads to the network being added again under the quoted SSID.
     */
    @Test
    public void tenDisconnectsFromTheTesterStartAnotherAttempt() throws Exception {
        DeviceListActivity activity = launch();
        openDialogFor(activity, "IDEALS1001");
        WifiManager wifiManager = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        for (int i = 0; i < 9; i++) {
            networkState("IDEALS1001", NetworkInfo.DetailedState.DISCONNECTED, NetworkInfo.State.DISCONNECTED);
        }
        wifiManager.removeNetwork(wifiManager.getConfiguredNetworks().get(0).networkId);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(0, wifiManager.getConfiguredNetworks().size());

        networkState("IDEALS1001", NetworkInfo.DetailedState.DISCONNECTED, NetworkInfo.State.DISCONNECTED);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));

        assertEquals("\"IDEALS1001\"", wifiManager.getConfiguredNetworks().get(0).SSID);
    }

    /**
     * Writes a one-byte PDF under external storage at Documents/IDEAL/<id>/<session
     * folder>/JOB1/pdf_parts. It returns the JOB1 folder, the parent of pdf_parts, so a test can
     * check that the whole job download is removed.
     */
    private File download(String deviceId) throws Exception {
        File job = new File(Environment.getExternalStorageDirectory(),
                "Documents/IDEAL/" + deviceId + "/2026-12-01 10-00-00/JOB1/pdf_parts");
        job.mkdirs();
        Files.write(new File(job, "SignalTEK-II_JOB1_001.pdf").toPath(), new byte[] {1});
        return job.getParentFile();
    }

    /**
     * A long press on the row starts the selection mode of the support fragment tagged
     * TAG_FRAGMENT_DEVICE_LIST. Its delete action is then called directly with a RoboMenuItem,
     * which leaves a confirmation dialog for the caller to answer.
     */
    private DeviceListFragment longPressAndDelete(DeviceListActivity activity, int position) {
        TestApp.rows(list(activity));
        list(activity).findViewHolderForAdapterPosition(position).itemView.performLongClick();
        shadowOf(Looper.getMainLooper()).idle();
        DeviceListFragment fragment = (DeviceListFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("TAG_FRAGMENT_DEVICE_LIST");
        fragment.onActionItemClicked(new RoboMenuItem(R.id.device_job_list_list_action_delete));
        return fragment;
    }

    /**
     * Position 1 is the saved tester, below the heading. The download folder is polled with
     * waitFor rather than checked once, so the check doesn't depend on when the deletion finishes.
     * Afterwards only the heading is left.
     */
    @Test
    public void deletingASavedTesterRemovesItsRowDatabaseEntryAndDownloads() throws Exception {
        DeviceListActivity activity = launch("IDEALS1001");
        File download = download("IDEALS1001");

        longPressAndDelete(activity, 1);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        TestApp.waitFor(() -> !download.exists());
        assertTrue(app.getDatabaseHelper().getDeviceInfoDao().queryForAll().isEmpty());
        assertEquals(List.of("My testers"), TestApp.rows(list(activity)));
    }

    /**
     * A negative answer keeps the download folder, the database entry and both adapter items, the
     * heading and the tester.
     */
    @Test
    public void cancellingTheDeleteKeepsTheTester() throws Exception {
        DeviceListActivity activity = launch("IDEALS1001");
        File download = download("IDEALS1001");

        longPressAndDelete(activity, 1);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(download.exists());
        assertEquals(1, app.getDatabaseHelper().getDeviceInfoDao().queryForAll().size());
        assertFalse(TestApp.rows(list(activity)).isEmpty());
        assertEquals(2, list(activity).getAdapter().getItemCount());
    }
}
