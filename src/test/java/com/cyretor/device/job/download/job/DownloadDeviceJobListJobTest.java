/*
 * Runs `DownloadDeviceJobListJob` and `DownloadDeviceJobTestListJob` against a fake tester whose
 * FTP files live in a temporary folder. The job-list test writes job folders and XML files under
 * `idealJobs`, calls `onRun` directly and catches the listed jobs through EventBus. The test-list
 * test reads one job's files over its own FTP login. The tester is started before and closed after
 * each test.
 */
package com.cyretor.device.job.download.job;

import static org.junit.Assert.assertEquals;

import com.cyretor.TestApp;
import com.cyretor.app.FTP;
import com.cyretor.device.Device;
import com.cyretor.device.DeviceInfo;
import com.cyretor.device.job.live.DeviceJob;
import com.cyretor.device.job.live.test.DeviceJobTest;
import com.cyretor.device.job.live.test.DownloadDeviceJobTestListJob;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;

import org.apache.commons.net.ftp.FTPClient;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import tester.Tester;

/**
 * How the tester's jobs and tests are read from its files over FTP.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadDeviceJobListJobTest {

    @Rule
    public final TemporaryFolder folder = new TemporaryFolder();

    private Tester tester;
    private File jobs;
    /**
     * Set by the subscriber when the list job posts. `list` reads it right after `onRun` returns,
     * so it relies on the event having arrived by then.
     */
    private List<DeviceJob> listed;

    @Subscribe
    public void on(DownloadDeviceJobListJob.DeviceJobListDownloaded event) {
        listed = event.getDeviceJobs();
    }

    @Before
    public void startTester() throws Exception {
        tester = new Tester(folder.getRoot(), Device.Type.SignalTEK_II);
        jobs = new File(folder.getRoot(), "idealJobs");
    }

    @After
    public void stopTester() {
        tester.close();
    }

    /**
     * A job is a folder plus a sibling `name.xml` that holds its `jobCfg` attributes.
     */
    private void job(String name, String xml) throws Exception {
        new File(jobs, name).mkdirs();
        Files.writeString(new File(jobs, name + ".xml").toPath(), xml);
    }

    private String list(String deviceId, String jobName) throws Throwable {
        // The subscriber is unregistered in `finally`, so a failing run leaves no subscriber
        // behind for later calls.
        EventBus.getDefault().register(this);
        try {
            DownloadDeviceJobListJob job = new DownloadDeviceJobListJob(new Device(new DeviceInfo(deviceId)));
            job.setApp(TestApp.loadedApp());
            job.onRun();
        } finally {
            EventBus.getDefault().unregister(this);
        }
        for (DeviceJob job : listed) {
            if (job.getReportName().equals(jobName)) {
                // Builds the string company|test count|pass count for comparison.
                return job.getCompany() + "|" + job.getTestCount() + "|" + job.getTestPassCount();
            }
        }
        throw new AssertionError(jobName + " not listed");
    }

    @Test
    public void jobCountsComeFromTheJobFileAndDefaultToNothing() throws Throwable {
        job("FULL", "<job><jobCfg jobCompany=\"ACME\" jobTestTotal=\"12\" jobTestPassed=\"7\"/></job>");
        job("NO_COUNTS", "<job><jobCfg jobCompany=\"Site Co\"/></job>");
        // A count that is not a number, or that is empty, is read as 0.
        job("BAD_COUNTS", "<job><jobCfg jobCompany=\"X\" jobTestTotal=\"many\" jobTestPassed=\"\"/></job>");
        // Here `jobCfg` is not the first child, and its company and counts are not read.
        job("LATE", "<job><other/><jobCfg jobCompany=\"Y\" jobTestTotal=\"3\"/></job>");
        // Truncated XML still lists the job, with an empty company and zero counts.
        job("BROKEN", "<job><jobCfg jobCompany=\"Z\" jobTestTotal=\"4\"");
        // An XML file without a matching folder is not listed, which is why five jobs appear.
        Files.writeString(new File(jobs, "loose.xml").toPath(), "<job/>");

        assertEquals("ACME|12|7", list("IDEALS1", "FULL"));
        assertEquals("Site Co|0|0", list("IDEALS1", "NO_COUNTS"));
        assertEquals("X|0|0", list("IDEALS1", "BAD_COUNTS"));
        assertEquals("|0|0", list("IDEALS1", "LATE"));
        assertEquals("|0|0", list("IDEALS1", "BROKEN"));
        assertEquals(5, listed.size());
        // Under the ID IDEALL2 the same files give an empty company and zero counts.
        assertEquals("|0|0", list("IDEALL2", "FULL"));
    }

    @Test
    public void aJobsTestsAndResultsComeFromTheirFileSuffixes() throws Exception {
        File job = new File(jobs, "JOB1");
        // A directory named like a test file gives no test.
        new File(job, "Dir.1.xml").mkdirs();
        // The middle part of each name decides the result: 1, P or p pass, while 0, f or F fail.
        // The extension is matched in any case. `G.xml`, `H.2.xml` and `I.txt` give no test.
        for (String name : new String[] {"A.1.xml", "B.0.XML", "C.P.lt2", "D.f.LT3", "E.p.lt3", "F.F.lt2", "G.xml", "H.2.xml", "I.txt"}) {
            Files.writeString(new File(job, name).toPath(), name);
        }
        FTPClient client = FTP.connectAndLogin(Device.getFtpAddress(), Device.FTP_USERNAME, Device.FTP_PASSWORD);
        List<String> tests = new ArrayList<>();
        try {
            for (DeviceJobTest test : DownloadDeviceJobTestListJob.getJobTests(client, "JOB1")) {
                tests.add(test.getTestName() + (test.isPassed() ? " pass" : " fail"));
            }
        } finally {
            client.disconnect();
        }
        // Sorted because the FTP listing order is not part of what is checked.
        tests.sort(null);
        assertEquals(List.of("A pass", "B fail", "C pass", "D fail", "E pass", "F fail"), tests);
    }
}
