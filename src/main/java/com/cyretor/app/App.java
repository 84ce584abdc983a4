/*
 * Application entry point that starts the push SDK, then builds the job manager, database helper
 * and connectivity monitor on a background thread so onCreate returns quickly. AppLoader writes
 * all three fields while holding loadLock, and every getter takes the same lock, so a caller
 * arriving mid-load waits for the finished set. A getter that wins the lock before the loader
 * thread takes it returns null. onTerminate disposes connectivity under that lock.
 */
package com.cyretor.app;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import androidx.multidex.MultiDexApplication;

import com.cyretor.app.job.JobConfig;
import com.cyretor.connectivity.Connectivity;
import com.cyretor.device.DeviceInfo;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.path.android.jobqueue.JobManager;
import com.urbanairship.Autopilot;

import de.greenrobot.event.EventBus;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class App extends MultiDexApplication {
    private static final String TAG = "App";
    /**
     * Guards the three service fields below; AppLoader holds it for the whole load.
     */
    private final Object loadLock = new Object();
    private DatabaseHelper databaseHelper;

    private Connectivity connectivity;
    private JobManager jobManager;

    @Override
    public void onCreate() {
        super.onCreate();
        Autopilot.automaticTakeOff(this);

        AppLoader loader = new AppLoader();
        loader.start();
    }

    public Connectivity getConnectivity() {
        synchronized (loadLock) {
            return connectivity;
        }
    }

    public JobManager getJobManager() {
        synchronized (loadLock) {
            return jobManager;
        }
    }

    public DatabaseHelper getDatabaseHelper() {
        synchronized (loadLock) {
            return databaseHelper;
        }
    }

    private class AppLoader extends Thread {

        @Override
        public void run() {
            // Holding one lock across both steps stops a getter from seeing jobManager set while
            // connectivity is still null.
            synchronized (loadLock) {
                jobManager = JobConfig.configureJobManager(App.this);
                initDb();
            }
        }

        private void initDb() {
            databaseHelper = OpenHelperManager.getHelper(App.this, DatabaseHelper.class);
            List<DeviceInfo> devices = null;
            try {
                devices = databaseHelper.getDeviceInfoDao().queryForAll();
            } catch (SQLException e) {
                Log.e(TAG, "Error loading database", e);
            }
            // A failed query leaves devices null, so Connectivity is given an empty list rather
            // than null.
            if (devices == null) {
                devices = new ArrayList<>(0);
            }
            connectivity = new Connectivity(App.this, devices, EventBus.getDefault());

            boolean hasPermission = true;
            // Runtime permission checks exist only from API 23; older versions grant manifest
            // permissions at install, so hasPermission stays true there.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                hasPermission = (App.this.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION)
                        == PackageManager.PERMISSION_GRANTED);
            }
            connectivity.setPermissionInConnectivityReceiver(hasPermission);
        }
    }

    @Override
    public void onTerminate() {
        synchronized (loadLock) {
            // Null if loading never completed, so there is nothing to dispose.
            if (connectivity != null) {
                connectivity.dispose(this);
            }
        }
        super.onTerminate();
    }
}
