/*
 * A background job that collects the downloads stored under a device's data directory and posts
 * them as a DeviceDownloadDeletedListed event, which DeviceListFragment handles by deleting each
 * one. It reads two levels: each entry of the data directory, then each folder inside it, loading
 * each one's info. A missing or empty directory still posts the event, with an empty list; onError
 * posts a DeviceDownloadListError instead.
 */
package com.cyretor.device.list.job;

import android.annotation.SuppressLint;
import android.util.Log;

import com.cyretor.app.job.SingleErrorJob;
import com.cyretor.device.Device;
import com.cyretor.device.DeviceError;
import com.cyretor.device.job.download.DeviceDownload;
import com.cyretor.device.job.download.DeviceDownloadsUpdated;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DeviceDeleteDownloadListJob extends SingleErrorJob {

    /**
     * Device whose data directory is scanned; set once by the constructor.
     */
    private Device device;
    private static final String TAG = "DeviceDownloadListJob";

    public DeviceDeleteDownloadListJob(Device device) {
        this.device = device;
    }

    @SuppressLint("LogNotTimber")
    @Override
    public void onRun() throws Throwable {
        final File[] files = device.getDataDirectory().listFiles();
        // listFiles returns null when the path is not a readable directory, so null and empty both
        // take the empty-list branch.
        if (files != null && files.length > 0) {
            final List<DeviceDownload> deviceDownloads = new ArrayList<>(files.length);
            // Walks backwards, so the list runs in reverse listFiles order. A download is a job
            // folder inside its "<date> <time>" folder. Files whose info fails to load are logged
            // and left out.
            for (int i = files.length - 1; i >= 0; i--) {
                final File[] jobDirs = files[i].listFiles();
                // A top-level entry that is a plain file gives null from listFiles and adds
                // nothing.
                for (final File file : jobDirs == null ? new File[0] : jobDirs) {
                    try {
                        final DeviceDownload deviceDownload = new DeviceDownload(file);
                        deviceDownload.loadInfo();
                        deviceDownloads.add(deviceDownload);
                    } catch (Exception e) {
                        Log.d(TAG, "Error loading download: " + file.getName(), e);
                    }
                }
            }
            // Posted even when every entry failed to load, in which case the list is empty.
            eventBus.post(new DeviceDownloadDeletedListed(device, deviceDownloads));
        } else {
            // There would be no scans on the device so need to return empty list
            final List<DeviceDownload> deviceDownloads = new ArrayList<>(0);
            eventBus.post(new DeviceDownloadDeletedListed(device, deviceDownloads));
        }
    }

    @Override
    protected void onError(Throwable throwable) {
        eventBus.post(new DeviceDownloadListError(throwable));
    }

    /**
     * The event type DeviceListFragment subscribes to; it carries the device and its listed
     * downloads.
     */
    public static class DeviceDownloadDeletedListed extends DeviceDownloadsUpdated {

        public DeviceDownloadDeletedListed(Device device, List<DeviceDownload> deviceDownloads) {
            super(device, deviceDownloads);
        }
    }

    public class DeviceDownloadListError extends DeviceError {

        public DeviceDownloadListError(Throwable throwable) {
            super(throwable);
        }
    }
}
