/*
 * Downloads each requested job or test from a device over FTP, then processes the downloaded files
 * into the device's data folder. Progress, error and completion events are posted on the default
 * EventBus. runFtp creates a timestamped download folder and data folder, then steps
 * currentDownloadIndex through every request and runs a DownloadJobRequest for each one. afterFtp
 * steps through the same indexes again and runs a ProcessJobRequest that is given each item's
 * download folder and data folder. cancel() may be called from another thread: it stops both loops
 * before their next item and cancels the running request through currentRequest.
 */
package com.cyretor.device.job.download.job;

import android.util.Log;

import com.cyretor.device.Device;
import com.cyretor.device.DeviceError;
import com.cyretor.device.DeviceEvent;
import com.cyretor.device.DeviceFtpJob;
import com.cyretor.device.job.DeviceDownloadRequest;
import com.cyretor.device.job.download.DownloadJobRequest;
import com.cyretor.device.job.download.JobRequest;
import com.cyretor.device.job.download.ProcessJobRequest;
import com.cyretor.device.job.live.DeviceJob;
import com.cyretor.device.job.live.test.DeviceJobTest;
import com.cyretor.device.job.live.test.DownloadDeviceJobTestListJob;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.apache.commons.net.ftp.FTPClient;

/**
 * The downloading of data happens here,
 * followed by the processing of the downloaded files.
 */
public class DownloadFromDeviceJob extends DeviceFtpJob {
    /**
     * Name of the folder, beside the device data directory, that holds raw downloads.
     */
    public static final String DOWNLOAD_DIR_NAME = "download";
    private static final String TAG = "DownloadFromDeviceJob";
    /**
     * One shared formatter for the timestamp that names both the download folder and the data
     * folder; the pattern uses hyphens instead of colons between hours, minutes and seconds.
     */
    private static final DateFormat DOWNLOAD_DIR_DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH-mm-ss",
            Locale.UK);

    private final DeviceDownloadRequest deviceDownloadRequest;
    private final EventBus eventBus;
    /**
     * Guards currentDownloadProgress, the index updates in setNextDownload and setNextProcess, and
     * the assignments to currentRequest, so getCurrentDownloadProgress returns a consistent object
     * to other threads.
     */
    private final Object currentLock = new Object();
    private File downloadDir;
    private File dataDir;
    /**
     * Index into the request's jobs or tests for the item being downloaded or processed; it is -1
     * when no pass is running.
     */
    private int currentDownloadIndex;
    /**
     * volatile so that a cancel() from another thread is seen by both loops at their next check.
     */
    private volatile boolean cancelled;

    private DeviceDownloadProgress currentDownloadProgress;
    /**
     * The request now running, or null between requests; cancel() reads it without the lock, so it
     * is volatile.
     */
    private volatile JobRequest currentRequest;

    public DownloadFromDeviceJob(DeviceDownloadRequest deviceDownloadRequest) {
        super(deviceDownloadRequest.getDevice());

        this.deviceDownloadRequest = deviceDownloadRequest;
        this.eventBus = EventBus.getDefault();

        // Starts at -1 so that the first increment in setNextDownload lands on index 0.
        currentDownloadIndex = -1;
        cancelled = false;
    }

    /**
     * @return the current download progress, can be null if no downloads are happening
     */
    public DeviceDownloadProgress getCurrentDownloadProgress() {
        synchronized (currentLock) {
            return currentDownloadProgress;
        }
    }

    /**
     * Cancel all of current and future downloads
     */
    public void cancel() {
        cancelled = true;
        // Copied to a local so the null check and the cancel() call act on the same request, even
        // if setAndRunCurrentJob clears the field in between.
        final JobRequest currentRequest = this.currentRequest;
        if (currentRequest != null) {
            currentRequest.cancel();
        }
    }

    @Override
    protected void runFtp(FTPClient ftpClient) throws Throwable {
        //Create the directories we need to save the downloads
        createLocalDirectories();

        boolean hasNext = true;
        while (hasNext) {
            // Checked before each item; a cancel in mid-download lets the running request stop
            // through its own cancel(), then returns without starting later items.
            if (cancelled) {
                return;
            }

            //Move on to the next download
            hasNext = setNextDownload();

            if (hasNext) {
                Log.d(TAG, "Downloading " + (currentDownloadIndex + 1) +
                        " of " + deviceDownloadRequest.getTotalDownloads());

                File downloadDirForCurrentRequest = getDownloadDirForCurrentRequest();

                try {
                    //Get the jobtests in this job if downloading jobs, otherwise
                    //we're downloading specific tests and so there aren't any
                    int jobTestCount = 0;
                    if (deviceDownloadRequest.isForJobs()) {
                        final DeviceJob deviceJob = deviceDownloadRequest.getDeviceJobs()
                                .get(currentDownloadIndex);
                        // For job downloads, the job's test list is fetched over the same FTP
                        // connection by report name, and its size goes to the DownloadJobRequest;
                        // test downloads pass 0.
                        final List<DeviceJobTest> jobTests = DownloadDeviceJobTestListJob
                                .getJobTests(
                                        ftpClient, deviceJob.getReportName());
                        jobTestCount = jobTests.size();
                    }

                    setAndRunCurrentJob(new DownloadJobRequest(device, downloadDirForCurrentRequest,
                            deviceDownloadRequest, currentDownloadIndex, ftpClient, jobTestCount));
                } catch (Exception e) {
                    //Status file issue
                    if (DownloadJobRequest.ERROR_EMPTY.equals(e.getMessage())) {
                        //If this is the only file we're downloading,
                        //report the error; the next pass ends the downloads
                        if (deviceDownloadRequest.getTotalDownloads() == 1) {
                            // With a total of 1, the next setNextDownload moves the index to 1,
                            // finds 1 >= 1, resets it to -1 and returns false.
                            onError(e);
                            continue;
                        } else {
                            //Log and carry on with the remaining downloads
                            Log.e(TAG, "Status file empty");
                        }
                    } else {
                        // Any other exception leaves runFtp, and the remaining downloads are not
                        // attempted.
                        throw e;
                    }
                }
            }
        }
    }

    @Override
    protected void afterFtp() throws Throwable {
        // Starts from the index left by runFtp; after a finished download pass that index is -1,
        // so processing begins at item 0.
        boolean hasNext = true;
        while (hasNext) {
            // A cancel here returns before the folder cleanup and before the completion event.
            if (cancelled) {
                return;
            }

            //Set the next processing job
            hasNext = setNextProcess();

            if (hasNext) {
                Log.d(TAG, "Processing " + (currentDownloadIndex + 1) +
                        " of " + deviceDownloadRequest.getTotalDownloads());

                File downloadDirForCurrentRequest = getDownloadDirForCurrentRequest();
                File dataDirForCurrentRequest = getDataDirForCurrentRequest();

                JobRequest processJobRequest = new ProcessJobRequest(
                        downloadDirForCurrentRequest, dataDirForCurrentRequest);
                setAndRunCurrentJob(processJobRequest);
            }
        }
        //Cleanup any directories we created, because we don't need to keep any files from the download
        deleteDirectories(downloadDir.getParentFile());

        // Reached only after every item has been processed and the folders removed.
        eventBus.post(new DeviceDownloadComplete(device));
    }

    /**
     * Deletes depth-first, children before their folder, because File.delete() fails on a
     * non-empty directory. afterFtp passes the parent of downloadDir, so the whole download folder
     * is removed, not just this run's timestamp folder.
     */
    private void deleteDirectories(File dir) {
        if (dir.isDirectory()) {
            for (File child : dir.listFiles()) {
                deleteDirectories(child);
                child.delete();
            }
        }

        final boolean deleted = dir.delete();
        if (!deleted) {
            //Try again when the VM exits
            Log.d(TAG, "Error deleting download directory after processing");
            dir.deleteOnExit();
        }
    }

    /**
     * Builds download/<timestamp id>/<job report name>, and adds /<test name> for test downloads.
     * Each step is checked to stay inside its parent, and the folder is created before it is
     * returned.
     */
    private File getDownloadDirForCurrentRequest() throws IOException {
        boolean forJobs = deviceDownloadRequest.isForJobs();
        String currentJobName = getCurrentJobName();

        File downloadDirForCurrentRequest =
                resolveInside(downloadDir, currentJobName);

        if (!forJobs) {
            final String testName = deviceDownloadRequest.getDeviceJobTests()
                    .get(currentDownloadIndex)
                    .getTestName();
            downloadDirForCurrentRequest = resolveInside(downloadDirForCurrentRequest, testName);
        }

        mkDirs(downloadDirForCurrentRequest);

        return downloadDirForCurrentRequest;
    }

    /**
     * Mirrors getDownloadDirForCurrentRequest under dataDir, so each item's download and data
     * folders share the same relative path.
     */
    private File getDataDirForCurrentRequest() throws IOException {
        boolean forJobs = deviceDownloadRequest.isForJobs();
        String currentJobName = getCurrentJobName();

        File dataDirForCurrentRequest =
                resolveInside(dataDir, currentJobName);

        if (!forJobs) {
            final String testName = deviceDownloadRequest.getDeviceJobTests()
                    .get(currentDownloadIndex)
                    .getTestName();
            dataDirForCurrentRequest = resolveInside(dataDirForCurrentRequest, testName);
        }

        mkDirs(dataDirForCurrentRequest);

        return dataDirForCurrentRequest;
    }

    /**
     * Job downloads use the current job's report name; every test in a test download belongs to
     * one job, so each item uses that job's name.
     */
    private String getCurrentJobName() {
        boolean forJobs = deviceDownloadRequest.isForJobs();

        String currentJobName;
        if (forJobs) {
            currentJobName = deviceDownloadRequest.getDeviceJobs()
                    .get(currentDownloadIndex)
                    .getReportName();
        } else {
            currentJobName = deviceDownloadRequest.getDeviceJobForTests().getReportName();
        }
        return currentJobName;
    }

    /**
     * Example with 3 downloads: calls reach indexes 0, 1 and 2 and return true, each posting a
     * Downloading progress with zero counts. The fourth call reaches 3, resets the index to -1 and
     * returns false without posting.
     */
    private boolean setNextDownload() {
        boolean forJobs = deviceDownloadRequest.isForJobs();
        int totalDownloads = deviceDownloadRequest.getTotalDownloads();

        synchronized (currentLock) {
            currentDownloadIndex++;
            if (currentDownloadIndex >= totalDownloads) {
                //Done with this set of downloads
                currentDownloadIndex = -1;
                return false;
            } else {
                currentDownloadProgress = new DeviceDownloadProgress(forJobs,
                        currentDownloadIndex, totalDownloads,
                        DeviceDownloadProgress.State.Downloading, 0, 0);
                //Only post when we actually change the download progress
                eventBus.post(currentDownloadProgress);
                return true;
            }
        }
    }

    /**
     * Like setNextDownload, but it posts on every call, including a finished progress from the
     * two-argument constructor once the index passes the end; the post happens outside the lock.
     */
    private boolean setNextProcess() {
        boolean forJobs = deviceDownloadRequest.isForJobs();
        int totalDownloads = deviceDownloadRequest.getTotalDownloads();

        boolean hasNext;
        synchronized (currentLock) {
            currentDownloadIndex++;
            if (currentDownloadIndex >= totalDownloads) {
                //Done with this set of downloads
                currentDownloadIndex = -1;
                currentDownloadProgress = new DeviceDownloadProgress(forJobs,
                        totalDownloads);
                hasNext = false;
            } else {
                currentDownloadProgress = new DeviceDownloadProgress(forJobs,
                        currentDownloadIndex, totalDownloads,
                        DeviceDownloadProgress.State.Processing, 0, 0);
                hasNext = true;
            }
        }
        eventBus.post(currentDownloadProgress);
        return hasNext;
    }

    private void createLocalDirectories() throws Exception {
        // This local shadows the dataDir field; it is the device's data directory, not this run's
        // data folder.
        final File dataDir = device.getDataDirectory();
        final String formattedTimeStamp = DOWNLOAD_DIR_DATE_FORMAT.format(new Date());

        // The download folder name is the timestamp plus the device's readable id, with the job's
        // report name appended for test downloads.
        String reportNameIfTestDownload = formattedTimeStamp + " " + device.getReadableId();
        if (!deviceDownloadRequest.isForJobs()) {
            reportNameIfTestDownload += " " +
                    deviceDownloadRequest.getDeviceJobForTests().getReportName();
        }

        // The download folder sits under a DOWNLOAD_DIR_NAME sibling of the device data directory;
        // the data folder is the bare timestamp inside the device data directory.
        downloadDir = resolveInside(new File(dataDir.getParentFile(), DOWNLOAD_DIR_NAME),
                reportNameIfTestDownload);
        this.dataDir = new File(dataDir, formattedTimeStamp);

        mkDirs(downloadDir);
        mkDirs(this.dataDir);
    }

    /**
     * Joins name onto base and throws an IOException when the canonical result leaves base. With
     * base /d/download, the name ../x resolves to /d/x and fails, while a resolves to
     * /d/download/a and passes. Adding the separator to the prefix stops a sibling such as
     * /d/download2 from matching.
     */
    private File resolveInside(File base, String name) throws IOException {
        final File resolved = new File(base, name);
        final String basePath = base.getCanonicalPath();
        final String resolvedPath = resolved.getCanonicalPath();
        if (!resolvedPath.equals(basePath)
                && !resolvedPath.startsWith(basePath.endsWith(File.separator)
                ? basePath : basePath + File.separator)) {
            throw new IOException("Invalid local directory name: " + name);
        }
        return resolved;
    }

    /**
     * Creates the folder and any missing parents; an existing folder is accepted as it is, and a
     * failed mkdirs becomes an IOException.
     */
    private void mkDirs(File creationDir) throws IOException {
        if (!creationDir.exists()) {
            final boolean mkDirs = creationDir.mkdirs();
            if (!mkDirs) {
                throw new IOException("Error creating local directories");
            }
        }
    }

    //To keep track of running job
    private void setAndRunCurrentJob(JobRequest jobRequest) throws Throwable {
        //Make sure we set the current request before running so we can cancel it
        synchronized (currentLock) {
            currentRequest = jobRequest;
        }
        try {
            jobRequest.runRequest();
        } finally {
            //Whether we hit an exception or cancel or complete, set the
            //current job as null
            synchronized (currentLock) {
                currentRequest = null;
            }
        }
    }

    @Override
    protected void onError(Throwable t) {
        // Reports failures as a DeviceDownloadError event; runFtp also calls this directly for the
        // empty-status case when there is a single download.
        eventBus.post(new DeviceDownloadError(t));
    }

    /**
     * An inner, non-static class, so each instance holds a reference to the job that created it.
     */
    public class DeviceDownloadError extends DeviceError {

        public DeviceDownloadError(Throwable t) {
            super(t);
        }
    }

    /**
     * Posted at the end of afterFtp, carrying the device the downloads came from.
     */
    public class DeviceDownloadComplete extends DeviceEvent {
        protected DeviceDownloadComplete(Device device) {
            super(device);
        }
    }
}
