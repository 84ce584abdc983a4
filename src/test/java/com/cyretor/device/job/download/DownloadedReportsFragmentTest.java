/*
 * Drives the tester's downloads screen under Robolectric. The `file` helper writes report files
 * under the tester's external-storage folder, and `open` starts `DeviceJobActivity` for that
 * tester. `reports` then waits until the Reports page lists the expected number of downloads. Each
 * test clicks rows, long-presses to select them, or calls the fragment's action handler directly.
 * `open` sets the shared `controller` and `activity` fields, so it must run before `reports`,
 * `chooser` or any step that touches `activity`. Shares are checked by reading the started chooser
 * intent and unpacking the zip that its content URI names on disk.
 */
package com.cyretor.device.job.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.ActionBarContextView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.cyretor.R;
import com.cyretor.TestApp;
import com.cyretor.device.Device;
import com.cyretor.device.job.DeviceJobActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import tester.Tester;

/**
 * Jobs 10 to 12: the downloads kept on the phone, listed, opened, shared and deleted.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadedReportsFragmentTest {

    /**
     * The tester ID names the data folder and is also the saved tester the app restarts with, so
     * files written by `file` show on that tester's screen.
     */
    private static final String TESTER = "IDEALS1001";

    /**
     * Gives the Wi-Fi test a scratch root for its fake tester. JUnit deletes it after each test.
     */
    @Rule
    public final TemporaryFolder folder = new TemporaryFolder();

    /**
     * Kept so a test can save state and destroy the activity. Every call to `open` replaces both
     * fields.
     */
    private ActivityController<DeviceJobActivity> controller;
    private DeviceJobActivity activity;

    /**
     * Downloads live under `Documents/IDEAL/<tester>` on external storage. Its parent also holds
     * the `Zip` folder that sharing writes to, which `zipEntries` and the Wi-Fi test read.
     */
    private static File data() {
        return new File(Environment.getExternalStorageDirectory(), "Documents/IDEAL/" + TESTER);
    }

    /**
     * A file of the given size in a download, as job 8 leaves them.
     */
    private static File file(String path, int size) throws Exception {
        File file = new File(data(), path);
        // Creates the date, job and kind folders that the path names, e.g. `2026-12-01
        // 10-00-00/JOB1/pdf_parts`.
        file.getParentFile().mkdirs();
        // Only the length matters, because the detail list shows sizes: 2048 zero bytes show as 2
        // KB, and 100 bytes show as 100 bytes.
        Files.write(file.toPath(), new byte[size]);
        return file;
    }

    /**
     * Opens the tester's screen with these files of 20 bytes in its downloads.
     */
    private DownloadedReportsFragment openWith(int downloads, String... paths) throws Exception {
        // The files are written before the activity starts, so the first listing already sees
        // them.
        for (String path : paths) {
            file(path, 20);
        }
        open(false);
        return reports(downloads);
    }

    private void open(boolean connected) throws Exception {
        // Restarts the app with this tester saved, so the activity opens on it. The Wi-Fi is
        // joined only when asked, so that just the share-warning test sees the phone on the
        // tester's network.
        TestApp.restartWithSaved(TESTER);
        if (connected) {
            TestApp.joinWifi(TESTER);
        }
        // `setup` takes the activity through create, start and resume and makes it visible, so the
        // fragments exist when `reports` looks them up.
        controller = Robolectric.buildActivity(DeviceJobActivity.class,
                DeviceJobActivity.createIntent(RuntimeEnvironment.getApplication(), TESTER)).setup();
        activity = controller.get();
    }

    private DownloadedReportsFragment reports(int count) {
        DownloadedReportsFragment reports = TestApp.fragment(activity, DownloadedReportsFragment.class);
        ViewPager pager = activity.findViewById(R.id.device_job_viewpager);
        // The lambda selects page 1 and relayouts on each try, and the wait ends once the adapter
        // holds exactly `count` rows. A list that is still filling, or that holds too many rows,
        // does not satisfy it.
        TestApp.waitFor(() -> {
            // The user is on the Reports tab, whose page takes the worker's list when shown.
            pager.setCurrentItem(1);
            pager.requestLayout();
            return TestApp.list(reports).getAdapter().getItemCount() == count;
        });
        return reports;
    }

    /**
     * Rows are matched by their start because their order depends on the listing. Throws with all
     * rows shown if none matches.
     */
    private static int row(RecyclerView list, String startOfRow) {
        List<String> rows = TestApp.rows(list);
        for (int i = 0; i < rows.size(); i++) {
            if (rows.get(i).startsWith(startOfRow)) {
                return i;
            }
        }
        throw new AssertionError(startOfRow + " not in " + rows);
    }

    /**
     * A long click on the first position starts selection mode, and later plain clicks toggle
     * further rows. The main looper is idled after each click so the action mode and its title
     * update before the next one.
     */
    private static void select(RecyclerView list, int... positions) {
        list.findViewHolderForAdapterPosition(positions[0]).itemView.performLongClick();
        shadowOf(Looper.getMainLooper()).idle();
        for (int i = 1; i < positions.length; i++) {
            list.findViewHolderForAdapterPosition(positions[i]).itemView.performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * Opening and sharing both go through a chooser. Each call takes the next started activity,
     * checks that it is a chooser and returns the intent it wraps.
     */
    private Intent chooser() {
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    /**
     * The entries of the zip that the FileProvider URI names in the Zip folder.
     */
    private static List<String> zipEntries(Uri uri) throws Exception {
        // The FileProvider path maps the `Zip` folder beside the tester folder to `/ideal/Zip`, so
        // the last URI segment is also the zip's file name on disk.
        assertEquals("/ideal/Zip/" + uri.getLastPathSegment(), uri.getPath());
        File file = new File(data().getParentFile(), "Zip/" + uri.getLastPathSegment());
        List<String> entries = new ArrayList<>();
        try (ZipInputStream zip = new ZipInputStream(new java.io.FileInputStream(file))) {
            for (ZipEntry entry; (entry = zip.getNextEntry()) != null; ) {
                entries.add(entry.getName());
            }
        }
        // Sorted because the order of entries inside the zip is not part of what is checked.
        Collections.sort(entries);
        return entries;
    }

    @Test
    public void opensOnTheReportsTabAndShowsADownloadsFiles() throws Exception {
        // JOB1 has one PDF part and one CSV part, and JOB2 has one lt2 part. Each folder name
        // supplies the row's date and time, e.g. `2026-12-01 10-00-00` shows as 01/12/2026 and
        // 10-00-00.
        file("2026-12-01 10-00-00/JOB1/pdf_parts/SignalTEK-II_JOB1_001.pdf", 2048);
        file("2026-12-01 10-00-00/JOB1/csv_parts/SignalTEK-II_JOB1.csv", 100);
        file("2026-12-02 11-30-00/JOB2/lt2_parts/JOB2_A.P.lt2", 10);
        open(false);

        // Page 1 of the pager is the Reports tab, and the activity opens on it.
        assertEquals(1, ((ViewPager) activity.findViewById(R.id.device_job_viewpager)).getCurrentItem());
        RecyclerView list = TestApp.list(reports(2));
        List<String> rows = TestApp.rows(list);
        Collections.sort(rows);
        // Each row reads job|date|time|part count, with "part" singular when a download has one.
        assertEquals(List.of("JOB1|01/12/2026|10-00-00|2 parts", "JOB2|02/12/2026|11-30-00|1 part"), rows);

        list.findViewHolderForAdapterPosition(row(list, "JOB1")).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        DownloadedDataFragment detail = TestApp.fragment(activity, DownloadedDataFragment.class);
        RecyclerView files = TestApp.list(detail);
        // The detail list starts with a header row for the job, followed by one row per file with
        // its size.
        assertEquals(List.of("JOB1|2 parts", "SignalTEK-II_JOB1_001.pdf|2 KB", "SignalTEK-II_JOB1.csv|100 bytes"),
                TestApp.rows(files));
        assertEquals("JOB1", activity.getSupportActionBar().getTitle());

        // Position 1 is the PDF, just below the header row.
        files.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent view = chooser();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("application/pdf", view.getType());
        assertEquals("content", view.getData().getScheme());
        assertEquals(activity.getString(R.string.file_provider_authorities), view.getData().getAuthority());
        // The content URI serves the tester folder under `/ideal`, so the viewer gets the file
        // through the FileProvider and not through a file path.
        assertEquals("/ideal/IDEALS1001/2026-12-01 10-00-00/JOB1/pdf_parts/SignalTEK-II_JOB1_001.pdf", view.getData().getPath());

        // Back returns to the downloads list and leaves the activity running.
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, TestApp.list(reports(2)).getAdapter().getItemCount());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void tappingAnLt2FileSaysItIsNotSupported() throws Exception {
        file("2026-12-02 11-30-00/JOB2/lt2_parts/JOB2_A.P.lt2", 10);
        open(false);
        TestApp.list(reports(1)).findViewHolderForAdapterPosition(0).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        RecyclerView files = TestApp.list(TestApp.fragment(activity, DownloadedDataFragment.class));

        // Position 1 is the lt2 file. Tapping it shows a toast and starts no activity.
        files.findViewHolderForAdapterPosition(1).itemView.performClick();

        assertEquals(activity.getString(R.string.download_data_file_type_not_supported), ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void aScreenRebuiltOnAnOpenDownloadComesBackBeforeTheDownloadsAreListed() throws Exception {
        RecyclerView list = TestApp.list(openWith(1, "2026-12-01 10-00-00/JOB1/csv_parts/SignalTEK-II_JOB1.csv"));
        TestApp.rows(list);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        TestApp.fragment(activity, DownloadedDataFragment.class);

        // Android rebuilds the screen from its saved state, e.g. after it ended the app's process.
        Bundle state = new Bundle();
        // Saving state, destroying the activity and building a new one from that state mimics the
        // system recreating the screen.
        controller.saveInstanceState(state).pause().stop().destroy();
        activity = Robolectric.buildActivity(DeviceJobActivity.class,
                DeviceJobActivity.createIntent(RuntimeEnvironment.getApplication(), TESTER)).setup(state).get();

        // The detail fragment for the open download comes back from the saved state.
        assertTrue(TestApp.findFragment(activity, DownloadedDataFragment.class) != null);
    }

    @Test
    public void sharesTheChosenKindOfFilesOfSelectedDownloadsAsOneZip() throws Exception {
        file("2026-12-01 10-00-00/JOB1/pdf_parts/SignalTEK-II_JOB1_001.pdf", 20);
        file("2026-12-01 10-00-00/JOB1/csv_parts/SignalTEK-II_JOB1.csv", 20);
        file("2026-12-02 11-30-00/JOB2/pdf_parts/SignalTEK-II_JOB2_001.pdf", 20);
        // This PDF part is empty, and the zip leaves it out, as the entry list below shows.
        file("2026-12-02 11-30-00/JOB2/pdf_parts/SignalTEK-II_JOB2_002.pdf", 0);
        open(false);
        DownloadedReportsFragment reports = reports(2);

        // Both downloads are selected. The share dialog lists CSV, PDF and ALL FILES in that
        // order, and index 1 picks PDF.
        select(TestApp.list(reports), 0, 1);
        reports.onActionItemClicked(new RoboMenuItem(R.id.device_job_list_list_action_share));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView options = dialog.getListView();
        assertEquals("CSV", options.getAdapter().getItem(0).toString());
        assertEquals("PDF", options.getAdapter().getItem(1).toString());
        assertEquals("ALL FILES", options.getAdapter().getItem(2).toString());
        shadowOf(options).performItemClick(1);

        Intent send = chooser();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri zip = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // With several downloads the zip is named `TrendDownloads.zip`. Its entries sit in folders
        // named job_date time.
        assertEquals("TrendDownloads.zip", zip.getLastPathSegment());
        assertEquals(List.of("JOB1_2026-12-01 10-00-00/SignalTEK-II_JOB1_001.pdf",
                "JOB2_2026-12-02 11-30-00/SignalTEK-II_JOB2_001.pdf"), zipEntries(zip));
    }

    @Test
    public void sharesAllFilesAtOnceWhenADownloadHoldsLtFiles() throws Exception {
        // The download holds only lt2 and lt3 files, so the share reaches the chooser without any
        // kind being picked.
        DownloadedReportsFragment reports = openWith(1, "2026-12-02 11-30-00/JOB2/lt2_parts/JOB2_A.P.lt2",
                "2026-12-02 11-30-00/JOB2/lt3_parts/JOB2_A.P.lt3");

        select(TestApp.list(reports), 0);
        reports.onActionItemClicked(new RoboMenuItem(R.id.device_job_list_list_action_share));

        Uri zip = chooser().getParcelableExtra(Intent.EXTRA_STREAM);
        // A single download gives a zip named job-day-month-year-hour-minute-second.
        assertEquals("JOB2-02-12-2026-11-30-00.zip", zip.getLastPathSegment());
        assertEquals(List.of("JOB2_2026-12-02 11-30-00/JOB2_A.P.lt2", "JOB2_2026-12-02 11-30-00/JOB2_A.P.lt3"),
                zipEntries(zip));
    }

    @Test
    public void onTheTestersWifiSharingOffersTheWifiSettings() throws Exception {
        file("2026-12-01 10-00-00/JOB1/csv_parts/SignalTEK-II_JOB1.csv", 20);
        // A fake SignalTEK II tester runs while the screen opens connected to its Wi-Fi.
        // Try-with-resources closes it before the final checks.
        try (Tester tester = new Tester(folder.newFolder(), Device.Type.SignalTEK_II)) {
            open(true);
            DownloadedReportsFragment reports = reports(1);

            select(TestApp.list(reports), 0);
            reports.onActionItemClicked(new RoboMenuItem(R.id.device_job_list_list_action_share));
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            assertEquals(activity.getString(R.string.share_warning),
                    ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
            // Confirming the warning starts the Wi-Fi settings, and no `Zip` folder is written.
            dialog.getButton(Dialog.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
        assertFalse(new File(data().getParentFile(), "Zip").exists());
    }

    @Test
    public void sharesSelectedFilesOfADownload() throws Exception {
        // One dated download holds a SITE folder with two jobs. It lists as one download, and the
        // detail header joins site and job as "SITE - JOB1".
        file("2026-12-01 10-00-00/SITE/JOB1/pdf_parts/SignalTEK-II_SITE_JOB1_001.pdf", 20);
        file("2026-12-01 10-00-00/SITE/JOB1/csv_parts/SignalTEK-II_SITE_JOB1.csv", 20);
        file("2026-12-01 10-00-00/SITE/JOB2/csv_parts/SignalTEK-II_SITE_JOB2.csv", 20);
        file("2026-12-01 10-00-00/SITE/JOB2/notes.txt", 0);
        open(false);
        TestApp.list(reports(1)).findViewHolderForAdapterPosition(0).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        DownloadedDataFragment detail = TestApp.fragment(activity, DownloadedDataFragment.class);
        RecyclerView files = TestApp.list(detail);
        int job1 = row(files, "SITE - JOB1");
        assertEquals(List.of("SITE - JOB1|2 parts", "SignalTEK-II_SITE_JOB1_001.pdf|20 bytes",
                "SignalTEK-II_SITE_JOB1.csv|20 bytes"), TestApp.rows(files).subList(job1, job1 + 3));

        // Selects JOB1's CSV (two rows below its header), JOB2's CSV and an empty `notes.txt`,
        // which the zip then leaves out.
        select(files, job1 + 2, row(files, "SignalTEK-II_SITE_JOB2.csv"), row(files, "notes.txt"));
        detail.onActionItemClicked(new RoboMenuItem(R.id.device_job_list_list_action_share));

        Intent send = chooser();
        Uri zip = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The zip is named after the site, and its entries sit under `SITE_<date time>`.
        assertEquals("SITE-01-12-2026-10-00-00.zip", zip.getLastPathSegment());
        assertEquals(List.of("SITE_2026-12-01 10-00-00/SignalTEK-II_SITE_JOB1.csv",
                "SITE_2026-12-01 10-00-00/SignalTEK-II_SITE_JOB2.csv"),
                zipEntries(zip));
        // The receiving app can only read the content URI if this grant flag is set.
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    @Test
    public void theSelectionTitleCountsDownloadsAndTheLastDeselectionEndsIt() throws Exception {
        DownloadedReportsFragment reports = openWith(2, "2026-12-01 10-00-00/JOB1/csv_parts/SignalTEK-II_JOB1.csv",
                "2026-12-02 11-30-00/JOB2/csv_parts/SignalTEK-II_JOB2.csv");
        RecyclerView list = TestApp.list(reports);

        select(list, 0, 1);
        ActionBarContextView actionMode = activity.findViewById(androidx.appcompat.R.id.action_context_bar);
        // The title counts the selected downloads, with the plural form for more than one.
        assertEquals("2 downloads selected", actionMode.getTitle().toString());
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("1 download selected", actionMode.getTitle().toString());

        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Deselecting the last row already ended the action mode, so there is none left to finish.
        assertFalse(reports.finishActionModeIfActive());
    }

    @Test
    public void deletesSelectedDownloads() throws Exception {
        // The two `getParentFile` calls climb from the CSV, through `csv_parts`, to the job
        // folder.
        File job1 = file("2026-12-01 10-00-00/JOB1/csv_parts/SignalTEK-II_JOB1.csv", 20).getParentFile().getParentFile();
        File job2 = file("2026-12-02 11-30-00/JOB2/csv_parts/SignalTEK-II_JOB2.csv", 20).getParentFile().getParentFile();
        open(false);
        DownloadedReportsFragment reports = reports(2);
        RecyclerView list = TestApp.list(reports);

        select(list, row(list, "JOB1"));
        reports.onActionItemClicked(new RoboMenuItem(R.id.device_job_list_list_action_delete));

        assertFalse(job1.exists());
        assertTrue(job2.exists());
        // After deleting, the list reloads and shows only JOB2.
        assertEquals(List.of("JOB2|02/12/2026|11-30-00|1 part"), TestApp.rows(TestApp.list(reports(1))));
    }
}
