/*
 * Keeps, for one device chosen by ID, the state that the screens of a worker activity read: the
 * device's job list, the list of local downloads, the job or download last tapped, and at most one
 * running download from the device. Background jobs are queued on the app's job manager. Their
 * results come back as EventBus events handled on the main thread, and these replace the stored
 * lists for this device. A download pauses device scanning until a complete, error or lost-Wi-Fi
 * event clears it and resumes scanning. The list getters hand out copies taken under one lock per
 * list.
 */
package com.cyretor.device.job;

import android.os.Bundle;
import android.util.Log;

import com.cyretor.app.WorkerActivity;
import com.cyretor.connectivity.Connectivity;
import com.cyretor.connectivity.event.DeviceStatusChangedEvent;
import com.cyretor.connectivity.event.DeviceUpdatedEvent;
import com.cyretor.device.Device;
import com.cyretor.device.job.download.DeviceDownload;
import com.cyretor.device.job.download.DeviceDownloadTapped;
import com.cyretor.device.job.download.DownloadedReportsFragment;
import com.cyretor.device.job.download.job.DeviceDownloadListJob;
import com.cyretor.device.job.download.job.DeviceDownloadProgress;
import com.cyretor.device.job.download.job.DownloadDeviceJobListJob;
import com.cyretor.device.job.download.job.DownloadFromDeviceJob;
import com.cyretor.device.job.live.DeviceJob;
import com.cyretor.device.job.live.DeviceJobTapped;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.util.LinkedList;
import java.util.List;

public class DeviceJobWorkerFragment extends WorkerActivity.WorkerFragment {

    private static final String TAG = "DeviceJobWorkerFragment";
    private static final String ARG_DEVICE_ID = "ARG_DEVICE_ID";

    private EventBus eventBus;
    private Connectivity connectivity;
    private Device device;
    /**
     * Starts empty in onCreate and is then replaced whole, never edited in place, when a job list
     * for this device arrives; deviceJobLock guards every read and every swap.
     */
    private List<DeviceJob> deviceJobs;
    private final Object deviceJobLock = new Object();
    private final Object deviceDownloadLock = new Object();
    /**
     * Null until the first listing for this device arrives; the getters treat null as an empty
     * list.
     */
    private List<DeviceDownload> deviceDownloads;
    /**
     * The last tapped job and download, held here so they can be read after the tap event and
     * dropped with the clear methods.
     */
    private DeviceJob deviceJobForDetail;
    private DeviceDownload deviceDownloadForDetail;
    /**
     * Non-null only while a download started by onDeviceDownload runs; it blocks a second download
     * and is set back to null on completion, on error or on lost Wi-Fi.
     */
    private DownloadFromDeviceJob downloadFromDeviceJob;

    public interface RequiresJobs {

        void setDeviceJobs(List<DeviceJob> deviceJobs);

    }

    public interface RequiresDownloads {

        void setDeviceDownloads(List<DeviceDownload> deviceDownloads);

    }

    public interface RequiresDownload {

        String getDownloadName();

        String getDownloadDate();

        String getDownloadTime();

        void setDeviceDownload(DeviceDownload deviceDownload);

    }

    public interface RequiresJobTests {

        String getJobName();

        void setDeviceJobAndConnectivity(Device device, DeviceJob deviceJob, Connectivity connectivity);

    }

    /**
     * Builds the arguments onCreate expects; a fragment created without them fails in onCreate
     * because getArguments() then returns null.
     */
    public static Bundle createArgs(String deviceId) {
        Bundle args = new Bundle();
        args.putString(ARG_DEVICE_ID, deviceId);
        return args;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        eventBus = EventBus.getDefault();
        // Registered before either load job is queued, so the result events those jobs post are
        // delivered to this fragment.
        eventBus.register(this);
        connectivity = app.getConnectivity();
        String deviceId = getArguments().getString(ARG_DEVICE_ID);
        device = connectivity.getDevice(deviceId);
        // An empty list rather than null lets getDeviceJob iterate before any job list has
        // arrived.
        deviceJobs = new LinkedList<>();
        // The job list is fetched only over a Wi-Fi link to the device, while the downloads
        // listing is queued with no connection check.
        loadDeviceJobsIfDeviceConnected();
        loadDeviceDownloads();
    }

    @Override
    public void onDestroy() {
        // Stops event delivery so that no handler runs on a destroyed fragment.
        eventBus.unregister(this);
        super.onDestroy();
    }

    /**
     * The event is not checked against this device, so an update for any device triggers a fresh
     * job fetch whenever this device is on Wi-Fi.
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onDeviceEvent(DeviceUpdatedEvent deviceEvent) {
        //  re-load the jobs
        loadDeviceJobsIfDeviceConnected();
    }

    /**
     * Returns a copy taken under the lock, so callers can keep or change it while a later event
     * replaces the stored list.
     */
    public List<DeviceJob> getDeviceJobs() {
        synchronized (deviceJobLock) {
            if (deviceJobs == null) {
                return new LinkedList<>();
            } else {
                return new LinkedList<>(deviceJobs);
            }
        }
    }

    public List<DeviceDownload> getDeviceDownloads() {
        synchronized (deviceDownloadLock) {
            if (deviceDownloads == null) {
                return new LinkedList<>();
            } else {
                return new LinkedList<>(deviceDownloads);
            }
        }
    }

    /**
     * A failed job-list fetch, for any device, starts another fetch as long as this device is
     * still on Wi-Fi, so errors repeat the fetch until one succeeds or the link drops.
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onDeviceJobListError(DownloadDeviceJobListJob.DeviceJobListError deviceJobListError) {
        loadDeviceJobsIfDeviceConnected();
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onDownloadedDeviceJobsList(DownloadDeviceJobListJob.DeviceJobListDownloaded deviceJobListDownloaded) {
        // Results are posted to the bus for every device, so only those with this fragment's
        // device ID replace the stored list.
        if (device.getDeviceId().equals(deviceJobListDownloaded.getDevice().getDeviceId())) {
            synchronized (deviceJobLock) {
                deviceJobs = deviceJobListDownloaded.getDeviceJobs();
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onDeviceDownloadListed(DeviceDownloadListJob.DeviceDownloadListed deviceDownloadListed) {
        // Same device filter as for job lists; the stored downloads list is replaced whole.
        if (device.getDeviceId().equals(deviceDownloadListed.getDevice().getDeviceId())) {
            synchronized (deviceDownloadLock) {
                deviceDownloads = deviceDownloadListed.getDeviceDownloads();
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onDeviceJobTapped(DeviceJobTapped deviceJobTapped) {
        deviceJobForDetail = deviceJobTapped.getDeviceJob();
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onDeviceDownloadTapped(DeviceDownloadTapped deviceDownloadTapped) {
        deviceDownloadForDetail = deviceDownloadTapped.getDeviceDownload();
    }

    /**
     * A request that arrives while a download runs is ignored. Scanning is paused before the job
     * is queued, and each path that clears downloadFromDeviceJob resumes scanning.
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onDeviceDownload(DeviceDownloadRequest deviceDownloadRequest) {
        if (downloadFromDeviceJob == null) {
            downloadFromDeviceJob = new DownloadFromDeviceJob(deviceDownloadRequest);
            connectivity.pauseScanning();
            app.getJobManager().addJobInBackground(downloadFromDeviceJob);
        }
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onDeviceDownloadComplete(DownloadFromDeviceJob.DeviceDownloadComplete deviceDownloadComplete) {
        // Unlike the error path, a completed download also reloads the downloads list.
        downloadFromDeviceJob = null;
        connectivity.resumeScanning();
        loadDeviceDownloads();
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onDeviceDownloadError(DownloadFromDeviceJob.DeviceDownloadError deviceDownloadError) {
        downloadFromDeviceJob = null;
        connectivity.resumeScanning();
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onDeviceEvent(DeviceStatusChangedEvent deviceStatusChangedEvent) {
        if (downloadFromDeviceJob != null) {
            if (deviceStatusChangedEvent.getDevice().getDeviceId().equals(device.getDeviceId())) {
                if (!connectivity.isWiFiConnectedTo(device)) {
                    downloadFromDeviceJob.cancel();
                    downloadFromDeviceJob = null;
                    connectivity.resumeScanning();
                }
            }
        }
    }

    /**
     * Reloads the downloads list after any delete event, whichever download it names.
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onDeviceDownloadDelete(DownloadedReportsFragment.DeviceDownloadDelete deviceDownloadDelete) {
        loadDeviceDownloads();
    }

    /**
     * Null when no download is running.
     */
    public DeviceDownloadProgress getCurrentDownloadProgress() {
        if (downloadFromDeviceJob != null) {
            return downloadFromDeviceJob.getCurrentDownloadProgress();
        } else {
            return null;
        }
    }

    public void clearDeviceJobForDetail() {
        deviceJobForDetail = null;
    }

    public DeviceJob getDeviceJobForDetail() {
        return deviceJobForDetail;
    }

    public void clearDeviceDownloadForDetail() {
        deviceDownloadForDetail = null;
    }

    public DeviceDownload getDeviceDownloadForDetail() {
        return deviceDownloadForDetail;
    }

    /**
     * Linear search by report name that returns the first match or null; unlike the getters, it
     * walks the stored list itself while holding the lock.
     */
    DeviceJob getDeviceJob(String reportName) {
        synchronized (deviceJobLock) {
            for (DeviceJob deviceJob : deviceJobs) {
                if (deviceJob.getReportName().equals(reportName)) {
                    return deviceJob;
                }
            }
            return null;
        }
    }

    /**
     * All of name, date and time must match. The name comes from the download directory and the
     * date and time from its parent, so the name alone can repeat across downloads. Before the
     * downloads are listed, none matches.
     */
    DeviceDownload getDeviceDownload(String name, String date, String time) {
        // getDeviceDownloads takes this same lock again, which does not block because Java locks
        // are reentrant; the loop then runs over the copy it returns.
        synchronized (deviceDownloadLock) {
            for (DeviceDownload download : getDeviceDownloads()) {
                if (download.getName().equals(name)
                        && download.getDate().equals(date)
                        && download.getTime().equals(time)) {
                    return download;
                }
            }
        }
        return null;
    }

    private void loadDeviceJobsIfDeviceConnected() {
        if (connectivity.isWiFiConnectedTo(device)) {
            Log.d(TAG, "Starting job download");
            app.getJobManager().addJobInBackground(new DownloadDeviceJobListJob(device));
        }
    }

    private void loadDeviceDownloads() {
        app.getJobManager().addJobInBackground(new DeviceDownloadListJob(device));
    }

}
