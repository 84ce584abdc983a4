/*
 * Exercises DeviceJobActivity end to end: openConnected writes job folders and job XML under a
 * temporary tester root, starts a Tester on it, restarts the app with the tester saved, joins its
 * Wi-Fi and opens the activity. Tests read rows through TestApp helpers that wait on the list
 * adapters, select rows with a long click followed by plain clicks, and start downloads through
 * the action-mode menu item. Downloads are checked file by file under external storage, and
 * status-file problems through toasts. The subscribers here record disconnect requests and
 * downloaded test lists only after a test registers this instance on the default EventBus.
 */
package com.cyretor.device.job;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.cyretor.R;
import com.cyretor.TestApp;
import com.cyretor.app.MultiSelectListFragment;
import com.cyretor.device.Device;
import com.cyretor.device.job.download.DownloadedReportsFragment;
import com.cyretor.device.job.live.DeviceJob;
import com.cyretor.device.job.live.DeviceJobListFragment;
import com.cyretor.device.job.live.test.DeviceJobTest;
import com.cyretor.device.job.live.test.DeviceJobTestAdded;
import com.cyretor.device.job.live.test.DeviceJobTestListFragment;
import com.cyretor.device.job.live.test.DeviceJobTestUpdated;
import com.cyretor.device.job.live.test.DownloadDeviceJobTestListJob;
import com.cyretor.device.view.DisconnectFromDeviceEvent;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.parser.PdfTextExtractor;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import tester.Tester;

/**
 * Jobs 6 to 9: a connected tester's jobs and tests read over FTP from the tester stand-in, and
 * their reports downloaded.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceJobActivityTest {

    @Rule
    public final TemporaryFolder folder = new TemporaryFolder();

    private Tester tester;
    private File testerRoot;
    private DeviceJobActivity activity;

    @After
    public void stopTester() {
        // tester is still null when openConnected failed before creating it; otherwise it is
        // closed after every test so the next test can start its own.
        if (tester != null) {
            tester.close();
        }
    }

    /**
     * A saved tester that the phone is connected to, serving the given jobs; its screen opened.
     */
    private void openConnected(String deviceId, Device.Type type, String... jobs) throws Exception {
        testerRoot = folder.newFolder("tester");
        for (String job : jobs) {
            // Each spec reads "name:file,file,...": the files go into idealJobs/name, and
            // idealJobs/name.xml records the company, a total counting every listed file, and the
            // passed count.
            String[] parts = job.split(":");
            File jobDir = new File(testerRoot, "idealJobs/" + parts[0]);
            jobDir.mkdirs();
            int passed = 0;
            for (String test : parts[1].split(",")) {
                Files.writeString(new File(jobDir, test).toPath(), "<result of " + test + ">");
                // A file passes when its name ends in ".1.xml" or ".P.lt2", so
                // "A.1.xml,B.0.xml,C.1.xml" gives a total of 3 with 2 passed.
                passed += test.matches(".*\\.(1\\.xml|P\\.lt2)") ? 1 : 0;
            }
            Files.writeString(new File(testerRoot, "idealJobs/" + parts[0] + ".xml").toPath(),
                    "<job><jobCfg jobCompany=\"ACME\" jobTestTotal=\"" + parts[1].split(",").length
                            + "\" jobTestPassed=\"" + passed + "\"/></job>");
        }
        // The order matters: the Tester exists before the app restarts and joins its network, and
        // the activity is built only after the join so its header shows Connected.
        tester = new Tester(testerRoot, type);
        TestApp.restartWithSaved(deviceId);
        TestApp.joinWifi(deviceId);
        activity = Robolectric.buildActivity(DeviceJobActivity.class,
                DeviceJobActivity.createIntent(org.robolectric.RuntimeEnvironment.getApplication(), deviceId)).setup().get();
    }

    private <F extends Fragment> F page(Class<F> type) {
        return TestApp.fragment(activity, type);
    }

    private <F extends Fragment> F find(Class<F> type) {
        return TestApp.findFragment(activity, type);
    }

    private static RecyclerView list(Fragment fragment) {
        return TestApp.list(fragment);
    }

    /**
     * The rows once the list holds this many, sorted after the first.
     */
    private static List<String> rows(Fragment fragment, int count) {
        // Waits until the adapter holds count items, then keeps the first row, the tester header,
        // in place and sorts the rest, because the job order is not fixed.
        TestApp.waitFor(() -> list(fragment).getAdapter().getItemCount() == count);
        List<String> rows = TestApp.rows(list(fragment));
        List<String> sorted = new ArrayList<>(rows.subList(1, rows.size()));
        Collections.sort(sorted);
        sorted.add(0, rows.get(0));
        return sorted;
    }

    private static void select(Fragment fragment, int... positions) {
        RecyclerView list = list(fragment);
        // The long click starts selection mode and later plain clicks add rows to it; the main
        // looper is idled after each so the change is applied before the next.
        list.findViewHolderForAdapterPosition(positions[0]).itemView.performLongClick();
        shadowOf(Looper.getMainLooper()).idle();
        for (int i = 1; i < positions.length; i++) {
            list.findViewHolderForAdapterPosition(positions[i]).itemView.performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * Taps the only job and waits for its tests.
     */
    private DeviceJobTestListFragment openFirstJob(int tests) {
        DeviceJobListFragment jobs = page(DeviceJobListFragment.class);
        rows(jobs, 2);
        list(jobs).findViewHolderForAdapterPosition(1).itemView.performClick();
        // Gives the switch to the test page 100 ms of main-looper time before the page is looked
        // up.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        DeviceJobTestListFragment list = page(DeviceJobTestListFragment.class);
        TestApp.waitFor(() -> list(list).getAdapter().getItemCount() == tests);
        return list;
    }

    private static File dataDir(String deviceId) {
        // Each tester's downloads land under Documents/IDEAL/<deviceId> on external storage, one
        // time-stamped folder per download.
        return new File(Environment.getExternalStorageDirectory(), "Documents/IDEAL/" + deviceId);
    }

    /**
     * Waits for the download to end, and tells whether the progress banner showed meanwhile.
     */
    private boolean waitForDownloads(int downloads) {
        // A one-element array so the lambda can record that the banner was seen.
        boolean[] bannerShown = {false};
        ViewPager pager = activity.findViewById(R.id.device_job_viewpager);
        TestApp.waitFor(() -> {
            boolean downloading = activity.findViewById(R.id.device_job_downloading).getVisibility() == View.VISIBLE;
            bannerShown[0] |= downloading;
            // Once the banner has shown and gone, the pager is moved to the Reports page and laid
            // out again so that fragment gets created; the wait ends when its list holds the
            // expected count.
            if (!downloading && bannerShown[0]) {
                // Then the user opens the Reports tab.
                pager.setCurrentItem(1);
                pager.requestLayout();
            }
            DownloadedReportsFragment reports = find(DownloadedReportsFragment.class);
            return reports != null && list(reports).getAdapter().getItemCount() == downloads;
        });
        return bannerShown[0];
    }

    private static File only(File dir) {
        File[] files = dir.listFiles();
        // Fails with the folder listing unless there is exactly one entry.
        assertEquals(Arrays.toString(files), 1, files.length);
        return files[0];
    }

    /**
     * Both fields are filled only by the subscribers below, after a test registers this instance.
     */
    private final List<String> disconnects = new ArrayList<>();
    private List<DeviceJobTest> listedTests;

    @Subscribe
    public void on(DisconnectFromDeviceEvent event) {
        disconnects.add(event.getDevice().getDeviceId());
    }

    @Subscribe
    public void on(DownloadDeviceJobTestListJob.DeviceJobTestListDownloaded event) {
        listedTests = event.getDeviceJobTests();
    }

    /**
     * A finger's tap, which a disabled view ignores.
     */
    private static void tap(View view) {
        // A DOWN and UP pair at one point goes through the view's touch handling, unlike
        // performClick, so a disabled view ignores it.
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void listsTheJobsOfAConnectedTester() throws Exception {
        openConnected("IDEALS1001", Device.Type.SignalTEK_II, "JOB1:A.1.xml,B.0.xml,C.1.xml", "JOB2:D.1.xml");

        DeviceJobListFragment jobs = page(DeviceJobListFragment.class);
        // The header shows id, type label and Connected; each job row shows name, company, test
        // count with "test" singular for 1, and passed count.
        assertEquals(List.of("IDEALS1001|SignalTEK II|Connected", "JOB1|ACME|3 tests|2 passed",
                "JOB2|ACME|1 test|1 passed"), rows(jobs, 3));

        // A tap on Connected in the header asks to leave the tester's network.
        EventBus.getDefault().register(this);
        // Tapping the header's connection view must post a DisconnectFromDeviceEvent for this
        // tester.
        tap(list(jobs).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.device_list_tester_connection));
        assertEquals(List.of("IDEALS1001"), disconnects);
    }

    @Test
    public void listsOnlyJobNamesOfALanTekTester() throws Exception {
        // For this type only names are listed, and the folder "Site.job" shows as "Site".
        openConnected("IDEALL2002", Device.Type.LanTEK, "JOB1:A.P.lt2,A.P.lt3", "Site.job:B.F.lt2");

        assertEquals(List.of("IDEALL2002|LanTEK|Connected", "JOB1", "Site"),
                rows(page(DeviceJobListFragment.class), 3));
    }

    @Test
    public void tappingAJobListsItsTestsAndBackReturns() throws Exception {
        openConnected("IDEALS1001", Device.Type.SignalTEK_II, "JOB1:A.1.xml,B.0.xml,notes.txt");
        // notes.txt is not a test, so only A and B are listed.
        DeviceJobTestListFragment tests = openFirstJob(2);
        List<String> rows = TestApp.rows(list(tests));
        Collections.sort(rows);
        assertEquals(List.of("A", "B"), rows);
        for (int i = 0; i < 2; i++) {
            TextView row = (TextView) list(tests).findViewHolderForAdapterPosition(i).itemView;
            // Row order is not fixed, so the expected icon is picked from each row's text: A.1.xml
            // passed, B.0.xml failed.
            int icon = row.getText().toString().equals("A") ? R.drawable.job_test_pass : R.drawable.job_test_fail;
            assertEquals(icon, shadowOf(row.getCompoundDrawables()[0]).getCreatedFromResId());
        }

        // Back from the test list shows the header and the one job again and must not finish the
        // activity.
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, list(page(DeviceJobListFragment.class)).getAdapter().getItemCount());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void testsAddedOrChangedOnTheTesterShowInTheirOwnRows() throws Exception {
        openConnected("IDEALS1001", Device.Type.SignalTEK_II, "JOB1:A.1.xml");
        EventBus.getDefault().register(this);
        DeviceJobTestListFragment tests = openFirstJob(1);
        DeviceJob job = new DeviceJob("JOB1", "ACME", 1, 1);

        // A test added at index 0 lands above the listed A.
        EventBus.getDefault().post(new DeviceJobTestAdded(job, new DeviceJobTest("B", false), 0));
        assertEquals(List.of("B", "A"), TestApp.rows(list(tests)));

        // Entry 1 of the list delivered by DeviceJobTestListDownloaded is replaced with a failed A
        // before the update for index 1 is posted, and that row must then show the fail icon.
        listedTests.set(1, new DeviceJobTest("A", false));
        EventBus.getDefault().post(new DeviceJobTestUpdated(job, listedTests.get(1), 1));
        TestApp.rows(list(tests));
        TextView row = (TextView) list(tests).findViewHolderForAdapterPosition(1).itemView;
        assertEquals(R.drawable.job_test_fail, shadowOf(row.getCompoundDrawables()[0]).getCreatedFromResId());
    }

    @Test
    public void downloadsTheReportsOfSelectedJobs() throws Exception {
        openConnected("IDEALS1001", Device.Type.SignalTEK_II, "JOB1:A.1.xml,B.0.xml,C.1.xml", "JOB2:D.1.xml");
        DeviceJobListFragment jobs = page(DeviceJobListFragment.class);
        rows(jobs, 3);

        // Rows 1 and 2 are the two jobs; the download action is invoked on the fragment directly.
        select(jobs, 1, 2);
        jobs.onActionItemClicked(new RoboMenuItem(R.id.device_job_list_list_action_download));

        // The banner must have shown while downloading; the Reports list counts two entries, one
        // per job, while only one download folder is created.
        assertTrue(waitForDownloads(2));
        File download = only(dataDir("IDEALS1001"));
        // The download folder's name is a date and time stamp, with hyphens in the time.
        assertTrue(download.getName().matches("\\d{4}-\\d\\d-\\d\\d \\d\\d-\\d\\d-\\d\\d"));
        PdfReader part = new PdfReader(only(new File(download, "JOB1/pdf_parts")).getPath());
        assertEquals(3, part.getNumberOfPages());
        // JOB1's PDF has one page per test, and the third page reads "C: PASS".
        assertEquals("C: PASS", new PdfTextExtractor(part).getTextFromPage(3).trim());
        assertEquals("SignalTEK-II_JOB1_001.pdf", only(new File(download, "JOB1/pdf_parts")).getName());
        // JOB2's CSV holds a header line and one line per test with its result.
        assertEquals("Test,Result\nD,PASS\n", Files.readString(only(new File(download, "JOB2/csv_parts")).toPath()));
        // Once the download ends, only the status file is left in the tester's report folder.
        assertEquals(List.of("idealReportStatus"), Arrays.asList(new File(testerRoot, "idealReports").list()));
        assertEquals(View.GONE, activity.findViewById(R.id.device_job_downloading).getVisibility());
    }

    @Test
    public void downloadsTheReportsOfSelectedTests() throws Exception {
        openConnected("IDEALS1001", Device.Type.SignalTEK_II, "JOB1:A.1.xml,B.0.xml,C.1.xml");
        DeviceJobTestListFragment tests = openFirstJob(3);
        // Test rows come in no fixed order, so positions are found by text, keeping A and C and
        // skipping B.
        List<Integer> wanted = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            String name = ((TextView) list(tests).findViewHolderForAdapterPosition(i).itemView).getText().toString();
            if (!name.equals("B")) {
                wanted.add(i);
            }
        }

        select(tests, wanted.get(0), wanted.get(1));
        tests.onActionItemClicked(new RoboMenuItem(R.id.device_job_list_list_action_download));

        waitForDownloads(1);
        File job = new File(only(dataDir("IDEALS1001")), "JOB1");
        // A download of single tests makes one folder per selected test inside the job folder.
        assertEquals(List.of("A", "C"), sorted(job.list()));
        assertEquals("SignalTEK-II_JOB1_C.csv", only(new File(job, "C/csv_parts")).getName());
        assertEquals(1, new PdfReader(only(new File(job, "A/pdf_parts")).getPath()).getNumberOfPages());
    }

    @Test
    public void downloadsTheFilesOfALanTekJob() throws Exception {
        openConnected("IDEALL2002", Device.Type.LanTEK, "JOB1:A.P.lt2,A.P.lt3,B.F.lt2", "JOB2:C.P.lt2");
        DeviceJobListFragment jobs = page(DeviceJobListFragment.class);
        List<String> rows = rows(jobs, 3);

        select(jobs, rows.indexOf("JOB1") == 1 ? 1 : 2);
        jobs.onActionItemClicked(new RoboMenuItem(R.id.device_job_list_list_action_download));

        waitForDownloads(1);
        File job = new File(only(dataDir("IDEALL2002")), "JOB1");
        // Files are split by extension into lt2_parts and lt3_parts, each name prefixed with the
        // job name.
        assertEquals(List.of("JOB1_A.P.lt2", "JOB1_B.F.lt2"), sorted(new File(job, "lt2_parts").list()));
        assertEquals(List.of("JOB1_A.P.lt3"), sorted(new File(job, "lt3_parts").list()));
    }

    @Test
    public void aTesterStillTestingIsReportedAndNothingKept() throws Exception {
        openConnected("IDEALS1001", Device.Type.SignalTEK_II, "JOB1:A.1.xml");
        // A status file saying the instrument is testing must stop the download with a toast, hide
        // the banner and leave no files.
        Files.writeString(new File(testerRoot, "idealReports/idealReportStatus").toPath(),
                "stateGenerator=idle\nstateInstrument=testing\n");
        DeviceJobListFragment jobs = page(DeviceJobListFragment.class);
        rows(jobs, 2);

        select(jobs, 1);
        jobs.onActionItemClicked(new RoboMenuItem(R.id.device_job_list_list_action_download));

        TestApp.waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals(activity.getString(R.string.device_job_download_testing_in_progress), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, activity.findViewById(R.id.device_job_downloading).getVisibility());
        assertEquals(List.of(), files(dataDir("IDEALS1001")));
    }

    @Test
    public void anUnreadableStatusFileIsReported() throws Exception {
        openConnected("IDEALS1001", Device.Type.SignalTEK_II, "JOB1:A.1.xml");
        // With the status file gone the error toast reads "Status file empty".
        new File(testerRoot, "idealReports/idealReportStatus").delete();
        DeviceJobListFragment jobs = page(DeviceJobListFragment.class);
        rows(jobs, 2);

        select(jobs, 1);
        jobs.onActionItemClicked(new RoboMenuItem(R.id.device_job_list_list_action_download));

        TestApp.waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals("Status file empty", ShadowToast.getTextOfLatestToast());
        assertEquals(List.of(), files(dataDir("IDEALS1001")));
    }

    private static List<String> sorted(String[] names) {
        List<String> list = new ArrayList<>(Arrays.asList(names));
        Collections.sort(list);
        return list;
    }

    private static List<File> files(File dir) throws Exception {
        List<File> files = new ArrayList<>();
        // A missing folder gives an empty list, so "nothing kept" holds whether or not the folder
        // was created; only regular files count.
        if (dir.exists()) {
            try (var walk = Files.walk(dir.toPath())) {
                walk.filter(Files::isRegularFile).forEach(p -> files.add(p.toFile()));
            }
        }
        return files;
    }
}
