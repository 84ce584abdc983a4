package com.cyretor;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import org.robolectric.RuntimeEnvironment;

import com.cyretor.R;
import com.cyretor.app.App;
import com.cyretor.connectivity.Connectivity;
import com.cyretor.device.DeviceInfo;
import com.j256.ormlite.android.apptools.OpenHelperManager;

import de.greenrobot.event.EventBus;

import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * Helpers for tests that run the app as Android starts it under Robolectric.
 */
public final class TestApp {

    private TestApp() {
    }

    /**
     * The App that Robolectric created from the manifest, once its loader has finished.
     */
    public static App loadedApp() {
        App app = (App) RuntimeEnvironment.getApplication();
        waitFor(() -> app.getConnectivity() != null);
        return app;
    }

    /**
     * Starts the app again on a database of its own that holds these saved testers, as it is
     * after they were connected once.
     */
    public static App restartWithSaved(String... deviceIds) throws Exception {
        App app = loadedApp();
        restart(app);
        for (String deviceId : deviceIds) {
            DeviceInfo deviceInfo = new DeviceInfo(deviceId);
            deviceInfo.setDevicePassword("saved-password");
            app.getDatabaseHelper().getDeviceInfoDao().createOrUpdate(deviceInfo);
        }
        if (deviceIds.length > 0) {
            Connectivity before = app.getConnectivity();
            app.onTerminate();
            app.onCreate();
            waitFor(() -> app.getConnectivity() != before);
        }
        return app;
    }

    /**
     * Starts the app again clear of what earlier tests left in the libraries' static fields,
     * which outlive a test's App.
     */
    private static void restart(App app) throws ReflectiveOperationException {
        Connectivity before = app.getConnectivity();
        app.onTerminate();
        // The default EventBus is static: a new one keeps out the earlier tests' subscribers.
        Field bus = EventBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        bus.set(null, null);
        // So is FileProvider's cache of each authority's paths, which hold this test's storage.
        Field paths = FileProvider.class.getDeclaredField("sCache");
        paths.setAccessible(true);
        ((Map<?, ?>) paths.get(null)).clear();
        // And OpenHelperManager's helper, open on an earlier test's database.
        for (String field : new String[] {"helper", "instanceCount", "wasClosed"}) {
            Field f = OpenHelperManager.class.getDeclaredField(field);
            f.setAccessible(true);
            f.set(null, f.getType() == int.class ? (Object) 0 : f.getType() == boolean.class ? (Object) false : null);
        }
        app.onCreate();
        waitFor(() -> app.getConnectivity() != before);
    }

    /**
     * A Wi-Fi scan that sees these networks, delivered as Android broadcasts it.
     */
    public static void scan(String... ssids) {
        Context context = RuntimeEnvironment.getApplication();
        List<ScanResult> results = new ArrayList<>();
        for (String ssid : ssids) {
            results.add(ShadowScanResult.newInstance(ssid, "00:11:22:33:44:" + (10 + results.size()), "[WPA2-PSK]", -50, 2412));
        }
        shadowOf((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).setScanResults(results);
        context.sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The phone joins the Wi-Fi network with this SSID, as the system reports it.
     */
    public static void joinWifi(String ssid) {
        Context context = RuntimeEnvironment.getApplication();
        WifiInfo wifiInfo = ShadowWifiInfo.newInstance();
        shadowOf(wifiInfo).setSSID(ssid);
        shadowOf(wifiInfo).setSupplicantState(SupplicantState.COMPLETED);
        shadowOf((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifiInfo);
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        shadowOf(connectivityManager).setNetworkInfo(ConnectivityManager.TYPE_WIFI, networkInfo);
        shadowOf(connectivityManager).setActiveNetworkInfo(networkInfo);
        context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * A tap. ButterKnife re-enables its debounced click listeners from the main looper, so it
     * runs here before the next test.
     */
    public static void click(View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Runs the main looper until the condition holds, for work that other threads post to it.
     */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 120_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("Timed out waiting");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The activity's fragment of this type, once its view is made.
     */
    public static <F extends Fragment> F fragment(FragmentActivity activity, Class<F> type) {
        waitFor(() -> findFragment(activity, type) != null && findFragment(activity, type).getView() != null);
        return findFragment(activity, type);
    }

    public static <F extends Fragment> F findFragment(FragmentActivity activity, Class<F> type) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return type.cast(fragment);
            }
        }
        return null;
    }

    /**
     * The fragment's multi-select list.
     */
    public static RecyclerView list(Fragment fragment) {
        return fragment.getView().findViewById(R.id.multi_select_list_view);
    }

    /**
     * Each row of the list, as the texts of its visible views joined with "|".
     */
    public static List<String> rows(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            rows.add(texts(list.findViewHolderForAdapterPosition(i).itemView));
        }
        return rows;
    }

    private static String texts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return "";
        }
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString();
        }
        StringBuilder texts = new StringBuilder();
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                String text = texts(group.getChildAt(i));
                if (!text.isEmpty()) {
                    texts.append(texts.length() > 0 ? "|" : "").append(text);
                }
            }
        }
        return texts.toString();
    }

    /**
     * Draws the view into target/screens/NAME.png, as the screen shows it.
     */
    public static File screenshot(View view, String name) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        File file = new File("target/screens", name + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
