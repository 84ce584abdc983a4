/*
 * Runs `DownloadFromDeviceJob` against a fake tester that serves a temporary folder over FTP. The
 * report status, request and page files sit in `idealReports`, and the job test files sit under
 * `idealJobs`. Each test builds a request for named jobs and calls `onRun` on the test thread. It
 * then checks the error and completion events collected through EventBus, the files written under
 * the device's data directory and what is left in `idealReports`. `setUp` registers the
 * subscriber, and `tearDown` unregisters it and closes the tester if a test started one.
 */
package com.cyretor.device.job.download.job;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.cyretor.TestApp;
import com.cyretor.app.FTP;
import com.cyretor.device.Device;
import com.cyretor.device.DeviceInfo;
import com.cyretor.device.job.DeviceDownloadRequest;
import com.cyretor.device.job.live.DeviceJob;
import com.cyretor.device.job.live.test.DeviceJobTest;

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
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import tester.Tester;

/**
 * The rules a report download rests on: its error paths, its folders and the report files it takes.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadFromDeviceJobTest {

    @Rule
    public final TemporaryFolder folder = new TemporaryFolder();

    /**
     * Null until `startTester` runs, which `tearDown` checks before closing it.
     */
    private Tester tester;
    /**
     * Events in arrival order, recorded as "error <message>" or "complete".
     */
    private final List<String> events = new ArrayList<>();

    @Subscribe
    public void on(DownloadFromDeviceJob.DeviceDownloadError error) {
        events.add("error " + error.getThrowable().getMessage());
    }

    @Subscribe
    public void on(DownloadFromDeviceJob.DeviceDownloadComplete complete) {
        events.add("complete");
    }

    /**
     * The tester's `idealReports` folder, where the status and request files live.
     */
    private File reports;

    @Before
    public void setUp() {
        reports = new File(folder.getRoot(), "idealReports");
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
        if (tester != null) {
            tester.close();
        }
    }

    private void startTester(Device.Type type, String... tests) throws Exception {
        tester = new Tester(folder.getRoot(), type);
        for (String test : tests) {
            // Each test name is a path under `idealJobs`, e.g. `JOB1/A.1.xml`, and the file's
            // content is its own name.
            File file = new File(folder.getRoot(), "idealJobs/" + test);
            file.getParentFile().mkdirs();
            Files.writeString(file.toPath(), test);
        }
    }

    /**
     * Builds a whole-job request. Each named job is added with an empty company and zero counts.
     */
    private static DownloadFromDeviceJob job(Device device, String... jobNames) {
        DeviceDownloadRequest request = DeviceDownloadRequest.forJobs(device);
        for (String name : jobNames) {
            request.addDeviceJob(new DeviceJob(name, "", 0, 0));
        }
        DownloadFromDeviceJob job = new DownloadFromDeviceJob(request);
        job.setApp(TestApp.loadedApp());
        return job;
    }

    /**
     * Returns the sorted relative paths of all regular files. A missing folder gives an empty
     * list.
     */
    private static List<String> files(File dir) throws IOException {
        List<String> files = new ArrayList<>();
        if (dir.exists()) {
            try (var walk = Files.walk(dir.toPath())) {
                walk.filter(Files::isRegularFile).forEach(p -> files.add(dir.toPath().relativize(p).toString()));
            }
        }
        files.sort(null);
        return files;
    }

    /**
     * The downloaded files, from the job's folder down.
     */
    private static List<String> jobFiles(Device device, String jobName) throws IOException {
        List<String> files = new ArrayList<>();
        for (String file : files(device.getDataDirectory())) {
            // Drops whatever comes before `/<job>/`, so paths compare without the leading folders.
            // If the job name is absent, `indexOf` gives -1 and the whole path is kept.
            files.add(file.substring(file.indexOf("/" + jobName + "/") + 1));
        }
        return files;
    }

    @Test
    public void anUnreadableStatusStopsASingleDownloadWithAnErrorButOnlySkipsOneOfSeveral() throws Throwable {
        startTester(Device.Type.SignalTEK_II, "JOB1/A.1.xml", "JOB2/B.1.xml");
        // Deleting the status file makes it unreadable. With one job, the run posts the error
        // "Status file empty" and then still completes. With two jobs, no error is posted and no
        // files are written.
        new File(reports, "idealReportStatus").delete();
        Device device = new Device(new DeviceInfo("IDEALS1"));

        job(device, "JOB1").onRun();
        assertEquals(List.of("error Status file empty", "complete"), events);

        events.clear();
        job(device, "JOB1", "JOB2").onRun();
        assertEquals(List.of("complete"), events);
        assertEquals(List.of(), files(device.getDataDirectory()));
    }

    @Test
    public void anAbortedReportEndsTheDownloadAndTakesBackTheRequest() throws Throwable {
        startTester(Device.Type.SignalTEK_II, "JOB1/A.1.xml");
        // The status says the generator aborted while a request for JOB1 is pending.
        Files.writeString(new File(reports, "idealReportStatus").toPath(), "stateGenerator=aborted\nstateInstrument=idle\n");
        Files.writeString(new File(reports, "idealReportRequest").toPath(), "JobName=JOB1\n");

        // `onRun` throws "Job Aborted", and the request file is removed from `idealReports`.
        Exception aborted = assertThrows(Exception.class, () -> job(new Device(new DeviceInfo("IDEALS1")), "JOB1").onRun());

        assertEquals("Job Aborted", aborted.getMessage());
        assertFalse(new File(reports, "idealReportRequest").exists());
    }

    @Test
    public void aCancelledDownloadFetchesAndReportsNothing() throws Throwable {
        startTester(Device.Type.SignalTEK_II, "JOB1/A.1.xml");
        Device device = new Device(new DeviceInfo("IDEALS1"));
        DownloadFromDeviceJob job = job(device, "JOB1");

        // When cancelled before it runs, the job posts no events, writes no files and leaves only
        // the status file in `idealReports`.
        job.cancel();
        job.onRun();

        assertEquals(List.of(), events);
        assertEquals(List.of(), files(device.getDataDirectory()));
        assertEquals(List.of("idealReportStatus"), Arrays.asList(reports.list()));
    }

    @Test
    public void namesThatLeaveTheDownloadFolderAreRefused() throws Throwable {
        startTester(Device.Type.SignalTEK_II, "JOB1/A.1.xml");
        Device device = new Device(new DeviceInfo("IDEALS1"));

        // A job name that climbs out with `../` is refused with this message.
        IOException job = assertThrows(IOException.class, () -> job(device, "../../../escaped").onRun());
        assertEquals("Invalid local directory name: ../../../escaped", job.getMessage());

        // The same holds for a test name in a per-test request: it throws, and nothing named A
        // appears beside the data directory.
        DeviceDownloadRequest request = DeviceDownloadRequest.forJobTests(device, new DeviceJob("JOB1", "", 1, 1));
        request.addDeviceJobTest(new DeviceJobTest("../../A", true));
        DownloadFromDeviceJob tests = new DownloadFromDeviceJob(request);
        tests.setApp(TestApp.loadedApp());
        assertThrows(IOException.class, tests::onRun);
        assertFalse(new File(device.getDataDirectory().getParentFile(), "A").exists());
    }

    @Test
    public void pdfPagesBeyondTheCompletedPageAreNotTaken() throws Throwable {
        startTester(Device.Type.SignalTEK_II);
        new File(folder.getRoot(), "idealJobs/JOB1").mkdirs();
        // JOB1 has no test files, and a page PDF already sits in `idealReports`. Only the CSV is
        // taken, and the page stays where it is.
        Files.writeString(new File(reports, "SignalTEK-II_JOB1_page0001.pdf").toPath(), "%PDF-1.4");
        Device device = new Device(new DeviceInfo("IDEALS1"));

        job(device, "JOB1").onRun();

        List<String> files = files(device.getDataDirectory());
        assertEquals(1, files.size());
        assertTrue(files.get(0), files.get(0).endsWith("JOB1/csv_parts/SignalTEK-II_JOB1.csv"));
        assertTrue(new File(reports, "SignalTEK-II_JOB1_page0001.pdf").exists());
    }

    @Test
    public void aSignalTekTakesReportsNamedForAnotherModelOfItsLine() throws Throwable {
        // A SignalTEK CT tester answers on an IDEALS ID, and its files carry the CT model name.
        startTester(Device.Type.SignalTEK_CT, "JOB1/A.1.xml", "JOB1/B.0.xml");
        Device device = new Device(new DeviceInfo("IDEALS1"));

        job(device, "JOB1").onRun();

        assertEquals(List.of("complete"), events);
        assertEquals(List.of("JOB1/csv_parts/SignalTEK-CT_JOB1.csv", "JOB1/pdf_pages/SignalTEK-CT_JOB1_page0001.pdf",
                "JOB1/pdf_pages/SignalTEK-CT_JOB1_page0002.pdf", "JOB1/pdf_parts/SignalTEK-CT_JOB1_001.pdf"), jobFiles(device, "JOB1"));
        assertEquals(List.of("idealReportStatus"), Arrays.asList(reports.list()));
    }

    @Test
    public void aReportFinishedBeforeAnyPageIsFetchedIsFetchedWhole() throws Throwable {
        startTester(Device.Type.SignalTEK_II, "JOB1/A.1.xml", "JOB1/B.0.xml", "JOB1/C.1.xml");
        Device device = new Device(new DeviceInfo("IDEALS1"));
        // A quick tester: the whole report is written while the app waits after asking for it.
        File status = new File(reports, "idealReportStatus");
        // The helper thread polls every 10 ms until the status file says generating. It then reads
        // the status file three times over a second FTP login.
        Thread quick = new Thread(() -> {
            try {
                while (!Files.readString(status.toPath()).contains("generating")) {
                    Thread.sleep(10);
                }
                FTPClient ftp = FTP.connectAndLogin(Device.getFtpAddress(), Device.FTP_USERNAME, Device.FTP_PASSWORD);
                for (int page = 1; page <= 3; page++) {
                    FTP.downloadFile(ftp, "/idealReports/", "idealReportStatus", folder.newFile().getPath());
                }
                ftp.disconnect();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        quick.start();

        job(device, "JOB1").onRun();

        // An exception in the helper ends only that thread, and `join` still returns, so the file
        // list below is the real check.
        quick.join();
        // Three tests give three pages, which are joined into one part.
        assertEquals(List.of("JOB1/csv_parts/SignalTEK-II_JOB1.csv", "JOB1/pdf_pages/SignalTEK-II_JOB1_page0001.pdf",
                "JOB1/pdf_pages/SignalTEK-II_JOB1_page0002.pdf", "JOB1/pdf_pages/SignalTEK-II_JOB1_page0003.pdf",
                "JOB1/pdf_parts/SignalTEK-II_JOB1_001.pdf"), jobFiles(device, "JOB1"));
    }

    @Test
    public void aGenericTesterDownloadsItsJobsReports() throws Throwable {
        // A generic tester on an IDEALQ ID names its files with the `Generic_` prefix.
        startTester(Device.Type.Generic, "FLOOR1/A.1.xml", "FLOOR1/B.1.xml");
        Device device = new Device(new DeviceInfo("IDEALQ4242"));

        job(device, "FLOOR1").onRun();

        assertEquals(List.of("complete"), events);
        assertEquals(List.of("FLOOR1/csv_parts/Generic_FLOOR1.csv", "FLOOR1/pdf_pages/Generic_FLOOR1_page0001.pdf",
                "FLOOR1/pdf_pages/Generic_FLOOR1_page0002.pdf", "FLOOR1/pdf_parts/Generic_FLOOR1_001.pdf"), jobFiles(device, "FLOOR1"));
    }
}
