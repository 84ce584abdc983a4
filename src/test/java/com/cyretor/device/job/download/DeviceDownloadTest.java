/*
 * Builds real folder trees under a TemporaryFolder, then makes a DeviceDownload on a job or site
 * folder and calls loadInfo before reading anything; the name of the folder above supplies the
 * date and time. Covers a single-job folder, a folder whose children are jobs, the two errors
 * loadInfo throws, and the order in which a job's files are indexed.
 */
package com.cyretor.device.job.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * How a download folder on the phone is read: its layouts, date and time, and its files' order.
 */
public class DeviceDownloadTest {

    @Rule
    public final TemporaryFolder folder = new TemporaryFolder();

    private File file(String path) throws IOException {
        // Creates an empty file together with any missing parent folders.
        File file = new File(folder.getRoot(), path);
        file.getParentFile().mkdirs();
        file.createNewFile();
        return file;
    }

    private DeviceDownload load(String path) throws Exception {
        DeviceDownload download = new DeviceDownload(new File(folder.getRoot(), path));
        download.loadInfo();
        return download;
    }

    @Test
    public void aSingleJobDownloadHasItsPartsAndTheStampsDateAndTime() throws Exception {
        file("2026-12-01 10-00-00/JOB1/pdf_parts/R_001.pdf");
        file("2026-12-01 10-00-00/JOB1/pdf_parts/R_002.PDF");
        file("2026-12-01 10-00-00/JOB1/pdf_parts/notes.txt");
        // Parts count two PDFs, whichever case the extension has, plus the CSV, giving 3;
        // notes.txt is not counted.
        file("2026-12-01 10-00-00/JOB1/csv_parts/R.csv");

        DeviceDownload download = load("2026-12-01 10-00-00/JOB1");

        assertEquals("JOB1", download.getName());
        // A hyphenated stamp yields its date as day/month/year and its time unchanged.
        assertEquals("01/12/2026", download.getDate());
        assertEquals("10-00-00", download.getTime());
        assertEquals(3, download.getParts());
        assertEquals(1, download.getJobs().size());
        assertEquals("JOB1", download.getJobs().get(0).getName());
        assertEquals(2, download.getPdfZipFiles().size());
        assertEquals(false, download.hasLt2Files());
    }

    @Test
    public void aDownloadOfSeveralJobsNamesEachAfterIt() throws Exception {
        // A stamp of the other shape keeps its date text as is, and its time is cut to hours and
        // minutes.
        file("20261201 10:00:00.123/SITE/JOB1/pdf_parts/R_001.pdf");
        file("20261201 10:00:00.123/SITE/JOB2/lt3_parts/T.P.lt3");
        file("20261201 10:00:00.123/SITE/readme.txt");

        DeviceDownload download = load("20261201 10:00:00.123/SITE");

        assertEquals("20261201", download.getDate());
        assertEquals("10:00", download.getTime());
        assertEquals(2, download.getParts());
        List<String> names = new ArrayList<>();
        for (DeviceDownload.DeviceDownloadJob job : download.getJobs()) {
            names.add(job.getName() + ":" + job.getParts());
        }
        Collections.sort(names);
        // Each child of SITE becomes a job named "SITE - child", and the loose readme.txt counts
        // as a job with no parts.
        assertEquals(List.of("SITE - JOB1:1", "SITE - JOB2:1", "SITE - readme.txt:0"), names);
        assertEquals(true, download.hasLt3Files());
    }

    @Test
    public void anEmptyFolderOrOneOutsideAStampIsNoDownload() throws Exception {
        new File(folder.getRoot(), "2026-12-01 10-00-00/JOB1").mkdirs();
        file("IDEALS1/JOB2/csv_parts/R.csv");

        // An empty job folder fails with "Empty tests"; a parent name that is not a stamp fails
        // with "Invalid date/time format".
        assertEquals("Empty tests", assertThrows(Exception.class, () -> load("2026-12-01 10-00-00/JOB1")).getMessage());
        assertEquals("Invalid date/time format", assertThrows(Exception.class, () -> load("IDEALS1/JOB2")).getMessage());
    }

    @Test
    public void aJobsFilesRunPdfCsvLt2Lt3ThenDataFiles() throws Exception {
        File pdf = file("2026-12-01 10-00-00/JOB1/pdf_parts/R_001.pdf");
        File csv = file("2026-12-01 10-00-00/JOB1/csv_parts/R.csv");
        File lt2 = file("2026-12-01 10-00-00/JOB1/lt2_parts/T.P.lt2");
        File data = file("2026-12-01 10-00-00/JOB1/summary.txt");
        // The .zip file is not indexed, so the job has 4 files: the PDF, CSV and lt2 parts in that
        // order, then the data file.
        file("2026-12-01 10-00-00/JOB1/old.zip");

        DeviceDownload.DeviceDownloadJob job = load("2026-12-01 10-00-00/JOB1").getJobs().get(0);

        assertEquals(4, job.getNumberOfFiles());
        assertEquals(3, job.getParts());
        assertEquals(List.of(pdf, csv, lt2, data), List.of(job.getFile(0), job.getFile(1), job.getFile(2), job.getFile(3)));
    }
}
