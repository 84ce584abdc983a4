/*
 * Checks that `ProcessJobRequest` turns a downloaded job folder into the layout kept in the data
 * folder. Single-page PDFs in `pdf_pages` are joined in name order into parts of at most fifty
 * pages. The CSV file is moved, and an empty `lt2_parts` folder is not recreated. Each test builds
 * the download folder with OpenPDF, runs `runRequest` once and reads the results back from disk.
 */
package com.cyretor.device.job.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lowagie.text.Document;
import com.lowagie.text.Paragraph;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.PdfWriter;
import com.lowagie.text.pdf.parser.PdfTextExtractor;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Processing a downloaded job: PDF pages joined into parts of 50, files moved to the data folder.
 */
@RunWith(RobolectricTestRunner.class)
public class ProcessJobRequestTest {

    @Rule
    public final TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void joinsPagesInOrderIntoPartsOfFiftyAndMovesEverything() throws Throwable {
        File download = folder.newFolder("download", "JOB1");
        File pages = new File(download, "pdf_pages");
        pages.mkdirs();
        // Pages are written from 120 down to 1, so creation order differs from page order. The
        // parts must still follow the zero-padded file names.
        for (int page = 120; page >= 1; page--) {
            try (FileOutputStream out = new FileOutputStream(new File(pages, String.format("R_JOB1_page%04d.pdf", page)))) {
                Document document = new Document();
                PdfWriter.getInstance(document, out);
                document.open();
                document.add(new Paragraph("page " + page));
                document.close();
            }
        }
        new File(download, "csv_parts").mkdirs();
        new File(download, "csv_parts/R_JOB1.csv").createNewFile();
        new File(download, "lt2_parts").mkdirs();
        // The target folder does not exist yet, so `runRequest` has to create it.
        File data = new File(folder.getRoot(), "IDEALS1/2026-12-01 10-00-00/JOB1");

        new ProcessJobRequest(download, data).runRequest();

        String[] parts = new File(data, "pdf_parts").list();
        Arrays.sort(parts);
        assertEquals(List.of("R_JOB1_001.pdf", "R_JOB1_002.pdf", "R_JOB1_003.pdf"), Arrays.asList(parts));
        // 120 pages give parts of 50, 50 and 20 pages. Part k starts at page k*50+1, e.g. the
        // third part holds pages 101 to 120.
        int[] sizes = {50, 50, 20};
        for (int part = 0; part < 3; part++) {
            PdfReader reader = new PdfReader(new File(data, "pdf_parts/" + parts[part]).getPath());
            assertEquals(sizes[part], reader.getNumberOfPages());
            assertEquals("page " + (part * 50 + 1), new PdfTextExtractor(reader).getTextFromPage(1).trim());
            assertEquals("page " + (part * 50 + sizes[part]), new PdfTextExtractor(reader).getTextFromPage(sizes[part]).trim());
        }
        assertTrue(new File(data, "csv_parts/R_JOB1.csv").exists());
        assertFalse(new File(download, "csv_parts/R_JOB1.csv").exists());
        // The empty `lt2_parts` folder is not carried over to the data folder.
        assertFalse(new File(data, "lt2_parts").exists());
        // No page file is left open.
        List<String> open = new ArrayList<>();
        // Lists this process's open file descriptors through `/proc`, which only Linux provides. A
        // descriptor that closes between the listing and the link read is ignored.
        try (var descriptors = Files.list(Path.of("/proc/self/fd"))) {
            for (Path descriptor : (Iterable<Path>) descriptors::iterator) {
                try {
                    open.add(Files.readSymbolicLink(descriptor).toString());
                } catch (IOException closedMeanwhile) {
                }
            }
        }
        // Only the page files count, so any other files the test runner holds open are dropped.
        open.removeIf(path -> !path.contains("R_JOB1_page"));
        assertEquals("page files left open", 0, open.size());
    }

    @Test
    public void anExactBatchMakesNoEmptyPartAndAPartKeepsAPageNameWithoutPage() throws Throwable {
        File download = folder.newFolder("download", "JOB2");
        File pages = new File(download, "pdf_pages");
        pages.mkdirs();
        // Exactly 50 pages, named without a `page` suffix.
        for (int page = 1; page <= 50; page++) {
            try (FileOutputStream out = new FileOutputStream(new File(pages, String.format("Report%03d.pdf", page)))) {
                Document document = new Document();
                PdfWriter.getInstance(document, out);
                document.open();
                document.add(new Paragraph("page " + page));
                document.close();
            }
        }
        File data = new File(folder.getRoot(), "data");

        new ProcessJobRequest(download, data).runRequest();

        // One part results, with no empty second part. With no pageNNNN suffix to strip, the part
        // keeps the whole name `Report001` and adds `_001`.
        assertEquals(List.of("Report001_001.pdf"), Arrays.asList(new File(data, "pdf_parts").list()));
    }
}
