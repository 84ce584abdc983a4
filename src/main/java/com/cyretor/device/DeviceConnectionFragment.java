/*
 * A dialog that joins the phone's Wi-Fi to a device's network and reports the outcome to a hosting
 * activity that implements ConnectedListener. onCreate looks the device up through Connectivity.
 * If Wi-Fi is already on that device, the dialog finishes at once; otherwise it asks Connectivity
 * to connect. From then on, progress arrives as Wi-Fi broadcasts handled by WifiScanReceiver,
 * which moves the shared connectionState through its values. A rejected password shows a password
 * field, and entering a new one starts the attempt again. Failures travel over the default
 * EventBus as a private event handled on the main thread, while success saves the device and its
 * DeviceInfo row before the dialog closes.
 */
package com.cyretor.device;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.NetworkInfo;
import android.net.NetworkInfo.DetailedState;
import android.net.NetworkInfo.State;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnEditorAction;

import com.cyretor.R;
import com.cyretor.app.App;
import com.cyretor.connectivity.Connectivity;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.sql.SQLException;

public class DeviceConnectionFragment extends DialogFragment {

    private static final String TAG = "DeviceConnection";

    /**
     * How long the connected message stays on screen before the dialog closes, used only when a
     * broadcast reported the connection.
     */
    private static final int CONNECTION_CLOSE_TIMEOUT_MS = 1000;
    private static final String ARG_DEVICE_ID = "deviceId";

    private Device device;
    private WifiManager wifiManager;
    private WifiScanReceiver wifiScanReceiver;
    private Connectivity connectivity;
    /**
     * Shared with WifiScanReceiver; it decides which broadcasts are acted on, whether onDismiss
     * reports a failure and whether onCreateView draws the error.
     */
    private ConnectionState connectionState;

    @BindView(R.id.device_connection_progress_layout)
    ViewGroup connectionProgressLayout;
    @BindView(R.id.device_connection_progress)
    ProgressBar connectionProgress;
    @BindView(R.id.device_connection_message)
    TextView connectionMessage;
    @BindView(R.id.device_connection_invalid_password)
    ViewGroup invalidPassword;
    @BindView(R.id.device_connection_password_message)
    TextView connectionPasswordMessage;
    @BindView(R.id.device_connection_password)
    EditText newPassword;

    /**
     * connect sets ConnectingToDevice, or Failed when connectTo returns null; a first
     * AUTHENTICATING event gives TriedAuthenticating; a later non-connected event gives
     * ReEnteringPassword; setConnected gives Connected; reconnectWithNewPassword goes back to
     * NotStarted.
     */
    private enum ConnectionState {
        NotStarted, ConnectingToDevice, TriedAuthenticating, ReEnteringPassword, Failed, Connected
    }

    /**
     * Each callback is sent only if the hosting activity implements this; newDevice is the value
     * returned by device.saveDevice().
     */
    public interface ConnectedListener {
        void onDeviceConnected(Device device, boolean newDevice);
        void onConnectionFailed(Device device);
    }

    public DeviceConnectionFragment() {
        // Required empty public constructor
    }

    /**
     * Only the id is stored, and onCreate resolves the Device again through Connectivity; without
     * these arguments onCreate would fail on a null bundle.
     */
    public static DeviceConnectionFragment newInstance(Device device) {
        DeviceConnectionFragment fragment = new DeviceConnectionFragment();
        Bundle args = new Bundle();
        args.putString(ARG_DEVICE_ID, device.getDeviceId());
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here rather than in onStart because startDeviceConnection below can post the
        // failure event while onCreate is still running.
        EventBus.getDefault().register(this);
        this.connectionState = ConnectionState.NotStarted;

        Bundle args = getArguments();
        String deviceId = args.getString(ARG_DEVICE_ID);

        this.connectivity = getApp().getConnectivity();
        this.device = connectivity.getDevice(deviceId);
        this.wifiManager = (WifiManager) getApp().getApplicationContext().
                getSystemService(Context.WIFI_SERVICE);
        // No view exists yet, so an immediate success dismisses without any message and an
        // immediate failure is drawn later by onCreateView.
        startDeviceConnection();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.device_connection_fragment, container, false);
        ButterKnife.bind(this, view);
        getDialog().setTitle(getString(R.string.device_connection_title, device.getReadableId()));
        // A failure reached during onCreate could not be drawn then, because setError skips views
        // that aren't bound.
        if (connectionState == ConnectionState.Failed) {
            setError();
        }
        return view;
    }

    @OnClick(R.id.device_connection_connect)
    public void onConnectClicked() {
        reconnectWithNewPassword();
    }

    @OnEditorAction(R.id.device_connection_password)
    public boolean onPasswordAction() {
        reconnectWithNewPassword();
        // Returning true marks the editor action as handled.
        return true;
    }

    /**
     * Posted both when connectTo returns null and when another network is joined while connecting;
     * ThreadMode.MainThread lets it touch the views.
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onWiFiDeviceConnectionFailed(WiFiDeviceConnectionFailed fail) {
        setError();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Any dismissal before Connected counts as a failure, including the receiver's own dismiss
        // when the device or its scan result is missing.
        if (connectionState != ConnectionState.Connected) {
            Activity activity = getActivity();
            if (activity != null && activity instanceof ConnectedListener) {
                ConnectedListener listener = (ConnectedListener) activity;
                listener.onConnectionFailed(device);
            }
        }
    }

    private App getApp() {
        return (App) getActivity().getApplication();
    }

    private void startDeviceConnection() {
        // Already on the device's network: setConnected(false) closes the dialog immediately,
        // without the timed connected message.
        if (connectivity.isWiFiConnectedTo(device)) {
            setConnected(false);
        } else {
            doConnect();
        }
    }

    private void doConnect() {
        // Checked again because reconnectWithNewPassword calls here directly; when Wi-Fi is
        // already on the device this does nothing.
        if (!connectivity.isWiFiConnectedTo(device)) {
            if (!wifiManager.isWifiEnabled()) {
                Log.d(TAG, "Enabling WiFi");
                // connect runs at once without waiting for the radio; the result arrives later
                // through the receiver.
                wifiManager.setWifiEnabled(true);
            }
            connect();
        }
    }

    private void reconnectWithNewPassword() {
        // The trimmed text is stored even when empty.
        String password = newPassword.getText().toString().trim();
        device.setPassword(password);
        // Leaving ReEnteringPassword lifts the receiver's guard; connect then sets
        // ConnectingToDevice.
        this.connectionState = ConnectionState.NotStarted;
        doConnect();

        // The form is reset after the attempt starts: the field is cleared, the password panel
        // hidden and the progress shown again.
        newPassword.setText("");
        connectionMessage.setText(R.string.device_connection_connecting);
        invalidPassword.setVisibility(View.INVISIBLE);
        connectionProgressLayout.setVisibility(View.VISIBLE);
    }

    private void setUnauthorised() {
        // If the view isn't created, ignore it
        if (connectionProgress != null) {
            connectionProgressLayout.setVisibility(View.INVISIBLE);
            invalidPassword.setVisibility(View.VISIBLE);
            invalidPassword.requestFocus();
        }
    }

    /**
     * wasNewProcess is true when a broadcast reported the connection and false when Wi-Fi was
     * already on the device at start.
     */
    private void setConnected(boolean wasNewProcess) {
        connectionState = ConnectionState.Connected;
        // Final so the delayed Runnable can read it.
        final boolean isNew = device.saveDevice();

        try {
            DeviceInfoDao deviceInfoDao = getApp().getDatabaseHelper().getDeviceInfoDao();
            deviceInfoDao.createOrUpdate(device.getDeviceInfo());
        } catch (SQLException exception) {
            Log.d(TAG, "Error saving device: " + device, exception);
        }

        // Without a new connection process the dialog closes at once, even before its view is
        // made; otherwise the connected message shows for 1000 ms first.
        if (!wasNewProcess) {
            dismissAsConnected(isNew);
        } else if (connectionProgress != null) {
            connectionProgress.setVisibility(View.INVISIBLE);
            connectionMessage.setText(R.string.device_connection_connected);
            // Posting on a view runs the Runnable on the main thread once the timeout has passed.
            connectionMessage.postDelayed(new Runnable() {
                @Override
                public void run() {
                    dismissAsConnected(isNew);
                }
            }, CONNECTION_CLOSE_TIMEOUT_MS);
        }
    }

    private void dismissAsConnected(boolean isNew) {
        Activity activity = getActivity();
        if (activity != null && activity instanceof ConnectedListener) {
            ConnectedListener listener = (ConnectedListener) activity;
            listener.onDeviceConnected(device, isNew);
        }
        // Called after the listener is notified; onDismiss then sees Connected and reports nothing
        // more. The delayed call can come after the activity has saved its state.
        dismissAllowingStateLoss();
    }

    private void setError() {
        // If the view isn't created, onCreateView shows the error
        if (connectionProgress != null) {
            // The state isn't changed here; only the progress bar and the password panel are
            // hidden and the error text shown.
            connectionProgress.setVisibility(View.INVISIBLE);
            invalidPassword.setVisibility(View.INVISIBLE);
            connectionMessage.setText(R.string.device_connection_error);
        }
    }

    @Override
    public void onStop() {
        // While stopped, both the receiver and the bus subscription are removed, so Wi-Fi
        // broadcasts and failure events in that time are not seen; onStart adds them back.
        App app = getApp();
        if (wifiScanReceiver != null) {
            app.unregisterReceiver(wifiScanReceiver);
            // Clearing the field lets registerReceiver build a new receiver, whose retry count
            // starts at zero.
            wifiScanReceiver = null;
        }
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    @Override
    public void onStart() {
        super.onStart();
        // onCreate registers first; after an onStop it is registered again here.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        registerReceiver();
    }

    private void registerReceiver() {
        // Only do this once.
        if (wifiScanReceiver == null && !ConnectionState.Connected.equals(connectionState)) {
            wifiScanReceiver = new WifiScanReceiver();
            IntentFilter intentFilter = new IntentFilter(WifiManager.WIFI_STATE_CHANGED_ACTION);
            // onReceive acts only on broadcasts that carry EXTRA_NETWORK_INFO.
            intentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
            getApp().registerReceiver(wifiScanReceiver, intentFilter);
        }
    }

    private void connect() {
        connectionState = ConnectionState.ConnectingToDevice;
        // A null result counts as an immediate failure; anything else leaves the outcome to the
        // receiver. The delayed retry in the receiver also calls this.
        if (connectivity.connectTo(device) != null) {
            Log.d(TAG, "Connecting to WiFi device: " + device.getDeviceId());
        } else {
            connectionState = ConnectionState.Failed;
            EventBus.getDefault().post(new WiFiDeviceConnectionFailed());
        }
    }

    /**
     * Marker event with no data.
     */
    private static class WiFiDeviceConnectionFailed {
    }

    /**
     * Inner class, so it reads and changes the fragment's connectionState, device and views
     * directly.
     */
    public class WifiScanReceiver extends BroadcastReceiver {

        /**
         * SSID values that mean erroneous SSIDs.
         */
        private final String[] UNKNOWN_SSID_LIST = {"<unknown ssid>", "0x"};

        /**
         * Number of disconnect events after which we try reconnecting.
         */
        private final int RETRY_AFTER_DISCONNECTS = 10;
        /**
         * Counts DISCONNECTED events for the device while no authentication has been tried, and
         * wraps back to zero at RETRY_AFTER_DISCONNECTS.
         */
        private int numberRetries;

        @Override
        public void onReceive(Context c, Intent intent) {
            // Failed is not ignored, so a later CONNECTED event for the device can still turn a
            // failed attempt into a success.
            if (connectionState == null || connectionState == ConnectionState.NotStarted
                    || connectionState == ConnectionState.Connected) {
                return;
            }
            if (device == null || device.getWifiScanResult() == null) {
                // The dismissal goes through onDismiss, which reports a failure to the listener.
                dismiss();
                return;
            }
            if (connectionState == ConnectionState.ReEnteringPassword) {
                // Ignore events while waiting for a new password
                return;
            }
            Bundle bundle = intent.getExtras();
            if (bundle == null) {
                return;
            }
            NetworkInfo networkInfo = bundle.getParcelable(WifiManager.EXTRA_NETWORK_INFO);
            if (networkInfo == null) {
                return;
            }
            State networkState = networkInfo.getState();
            String ssid = networkInfo.getExtraInfo();

            // The SSID comes wrapped in double quotes, so a device id cam1 matches the extra info
            // "cam1" including its quotes.
            if (ssid != null && ssid.equals(String.format("\"%s\"", device.getDeviceId()))) {
                Log.d(TAG, "Got " + networkState + " event for current device: " + device.getDeviceId());
                WifiInfo info = wifiManager.getConnectionInfo();

                // The second test reads the current connection from WifiManager, not from the
                // broadcast.
                if (State.CONNECTED.equals(networkState) ||
                        info.getSupplicantState().equals(SupplicantState.COMPLETED)) {

                    setConnected(true);

                } else if (State.CONNECTING.equals(networkState)) {
                    DetailedState authenticating = networkInfo.getDetailedState();
                    // Only the first AUTHENTICATING event changes the state.
                    if (connectionState != ConnectionState.TriedAuthenticating &&
                            DetailedState.AUTHENTICATING.equals(authenticating)) {
                        Log.d(TAG, "Tried authenticating");
                        connectionState = ConnectionState.TriedAuthenticating;
                    }

                } else {
                    // Any state other than CONNECTED or CONNECTING after authenticating is taken
                    // as a rejected password; for example, DISCONNECTED following AUTHENTICATING
                    // shows the password panel, and all events are ignored until a new password is
                    // entered.
                    if (connectionState == ConnectionState.TriedAuthenticating) {
                        connectionState = ConnectionState.ReEnteringPassword;
                        Log.d(TAG, "Tried authenticating and now at state: " + networkState);
                        setUnauthorised();
                    } else if (State.DISCONNECTED.equals(networkState) && ++numberRetries == RETRY_AFTER_DISCONNECTS) {
                        numberRetries = 0;
                        Log.d(TAG, "Trying to reconnect after disconnect event for device: " + device.getDeviceId());

                        // Reconnect after a short delay of 100ms.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                connect();
                            }
                        }, 100);
                    }
                }
            } else {
                Log.d(TAG, "Got " + networkState + " event for SSID: " + networkInfo.getExtraInfo());
                // Only while connecting: joining any other network with a real SSID means the
                // device was not joined.
                if (connectionState == ConnectionState.ConnectingToDevice &&
                        State.CONNECTED.equals(networkState) && !isSSIDUnknown(networkInfo.getExtraInfo())) {
                    // Another network was joined
                    Log.d(TAG, "Other WiFi connected");
                    EventBus.getDefault().post(new WiFiDeviceConnectionFailed());
                }
            }
        }

        /**
         * Needs an exact match against the list; null returns false.
         */
        private boolean isSSIDUnknown(String ssid) {
            for (String unknown : UNKNOWN_SSID_LIST) {
                if (unknown.equals(ssid)) {
                    return true;
                }
            }
            return false;
        }
    }

}
