/*
 * Runs on its own thread and asks the Wi-Fi manager for a new scan about every two seconds; the
 * results arrive elsewhere as broadcasts. Other threads steer it through pause, resume, resumeNow
 * and dispose, which set volatile flags and notify scanLock so a waiting loop reacts at once. The
 * constructor already starts one scan on the thread that creates it.
 */
package com.cyretor.connectivity;

import android.net.wifi.WifiManager;
import android.util.Log;

class ScanStarter implements Runnable {

    private static final String TAG = "ScanStarter";

    /**
     * Gap between scan requests while not paused. A notify ends the wait early.
     */
    private static final int WAIT_BEFORE_NEW_SCAN_CHECK_MS = 2000;

    private final WifiManager wifiManager;
    private final Object scanLock = new Object();
    private volatile boolean scanning;
    private volatile boolean scanPaused;

    ScanStarter(WifiManager wifiManager) {
        this.wifiManager = wifiManager;
        scanning = true;
        startScan();
    }

    public void pause() {
        Log.d(TAG, "pausing");
        scanPaused = true;
    }

    public void resume() {
        if (scanPaused) {
            resumeNow();
        }
    }

    /**
     * Even when not paused, the notify cuts the timed wait short, so the next scan starts right
     * away.
     */
    public void resumeNow() {
        // do an immediate scan
        Log.d(TAG, "resuming");
        scanPaused = false;
        wakeScanLock();
    }

    /**
     * Also clears the paused flag, so a paused loop leaves its wait; run then exits without
     * starting another scan.
     */
    public void dispose() {
        Log.d(TAG, "disposing");
        scanning = false;
        scanPaused = false;
        wakeScanLock();
    }

    @Override
    public void run() {
        while (scanning) {
            waitForNextScan();
            if (scanning) {
                startScan();
            }
        }
    }

    private void startScan() {
        Log.d(TAG, "starting scan");
        wifiManager.startScan();
    }

    private void wakeScanLock() {
        synchronized (scanLock) {
            scanLock.notify();
        }
    }

    /**
     * While paused, it keeps waiting until the flag is cleared, which also absorbs spurious
     * wakeups and swallowed interrupts. Otherwise it waits at most 2000 ms.
     */
    private void waitForNextScan() {
        synchronized (scanLock) {
            if (scanPaused) {
                do {
                    Log.d(TAG, "waiting as paused");
                    try {
                        scanLock.wait();
                    } catch (InterruptedException e) {}
                } while (scanPaused);
            } else {
                try {
                    scanLock.wait(WAIT_BEFORE_NEW_SCAN_CHECK_MS);
                } catch (InterruptedException e) {}
            }
        }
    }
}
