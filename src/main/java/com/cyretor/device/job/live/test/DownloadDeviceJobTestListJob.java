/*
 * Background FTP job that lists the test result files in a job's directory on the device and
 * reports each as a passed or failed test. runFtp builds that list and posts
 * DeviceJobTestListDownloaded tagged with the device, so listeners can ignore other devices;
 * onError posts DeviceJobListError instead. getJobTests is static and works with any connected
 * FTPClient.
 */
package com.cyretor.device.job.live.test;

import android.text.TextUtils;

import com.cyretor.device.Device;
import com.cyretor.device.DeviceError;
import com.cyretor.device.DeviceFtpJob;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;

public class DownloadDeviceJobTestListJob extends DeviceFtpJob {

    private static final String TEST_JOB_PREFIX = "TESTING";
    private static final String TAG = "DownloadDeviceJobList";

    private String jobName;

    public DownloadDeviceJobTestListJob(Device device, String jobName) {
        super(device);

        this.jobName = jobName;
    }

    @Override
    protected void runFtp(FTPClient ftpClient) throws Throwable {
        List<DeviceJobTest> deviceJobTests = new LinkedList<>();
        // An empty or null job name skips the FTP listing, but an empty list is still posted.
        if (!TextUtils.isEmpty(jobName)) {
            deviceJobTests = getJobTests(ftpClient, jobName);
        }
        eventBus.post(new DeviceJobTestListDownloaded(device, deviceJobTests));
    }

    @Override
    protected void afterFtp() throws Throwable {

    }

    public static List<DeviceJobTest> getJobTests(FTPClient ftpClient, String jobName) throws IOException {
        String jobRoot = Device.FTP_DIR_JOB + jobName;

        FTPFile[] deviceJobTests = ftpClient.listFiles(jobRoot);
        // A null listing yields an empty list; otherwise the capacity is sized to the entry count.
        List<DeviceJobTest> jobTestFiles = new ArrayList<>(deviceJobTests == null ? 0 : deviceJobTests.length);
        if (deviceJobTests != null) {
            for (FTPFile deviceJobTest : deviceJobTests) {
                // Directories and other non-file entries are skipped.
                if (deviceJobTest.isFile()) {
                    String fileName = deviceJobTest.getName();
                    DeviceJobTest jobTest = null;
                    // Lowercasing with a fixed locale lets suffixes match in any case; for
                    // example, Test.P.LT2 counts as a pass.
                    if (fileName.toLowerCase(Locale.UK).endsWith(".1.xml") ||
                            fileName.toLowerCase(Locale.UK).endsWith(".p.lt2") ||
                            fileName.toLowerCase(Locale.UK).endsWith(".p.lt3")) {
                        int length = fileName.length();
                        // Each recognised suffix is six characters long, so stripping six leaves
                        // the test name; for example, Run2.1.xml (10 chars) becomes Run2.
                        fileName = fileName.substring(0, length - 6);
                        jobTest = new DeviceJobTest(fileName, true);

                    } else if (fileName.toLowerCase(Locale.UK).endsWith(".0.xml") ||
                            fileName.toLowerCase(Locale.UK).endsWith(".f.lt2") ||
                            fileName.toLowerCase(Locale.UK).endsWith(".f.lt3")) {
                        int length = fileName.length();
                        fileName = fileName.substring(0, length - 6);
                        jobTest = new DeviceJobTest(fileName, false);
                    }

                    // Files with any other suffix produce no test.
                    if (jobTest != null) {
                        jobTestFiles.add(jobTest);
                    }
                }
            }
        }

        return jobTestFiles;
    }

    @Override
    protected void onError(Throwable e) {
        eventBus.post(new DeviceJobListError(e));
    }

    public static class DeviceJobTestListDownloaded {
        private final Device device;
        private final List<DeviceJobTest> deviceJobTests;

        public DeviceJobTestListDownloaded(Device device, List<DeviceJobTest> deviceJobTests) {
            this.device = device;
            this.deviceJobTests = deviceJobTests;
        }

        public Device getDevice() {
            return device;
        }

        public List<DeviceJobTest> getDeviceJobTests() {
            return deviceJobTests;
        }
    }

    public class DeviceJobListError extends DeviceError {
        public DeviceJobListError(Throwable e) {
            super(e);
        }
    }
}
