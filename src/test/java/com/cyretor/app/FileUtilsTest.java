/*
 * Plain JUnit tests of FileUtils with no Android runtime, using a temporary folder that is removed
 * after each test.
 */
package com.cyretor.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * Display sizes of the files shown, and deleting downloads.
 */
public class FileUtilsTest {

    @Rule
    public final TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void sizesShowInTheLargestWholeUnit() {
        // The expected strings show the unit is the largest one that fits at least once, with the
        // value truncated. So 1536 gives 1 KB, (3 << 30) + 1 gives 3 GB, and a negative count
        // stays in bytes.
        assertEquals("0 bytes", FileUtils.byteCountToDisplaySize(0));
        assertEquals("1023 bytes", FileUtils.byteCountToDisplaySize(1023));
        assertEquals("1 KB", FileUtils.byteCountToDisplaySize(1536));
        assertEquals("1023 KB", FileUtils.byteCountToDisplaySize(1048575));
        assertEquals("5 MB", FileUtils.byteCountToDisplaySize(5L << 20));
        assertEquals("3 GB", FileUtils.byteCountToDisplaySize((3L << 30) + 1));
        assertEquals("2 TB", FileUtils.byteCountToDisplaySize(2L << 40));
        assertEquals("-2048 bytes", FileUtils.byteCountToDisplaySize(-2048));
    }

    @Test
    public void deletesAFolderWithAllItHoldsButNotWhatIsMissing() throws Exception {
        // newFolder with three names makes nested folders. The pdf_parts folder holds one file,
        // and its grandparent, the dated folder, is the one deleted.
        File download = folder.newFolder("2026-12-01 10-00-00", "JOB1", "pdf_parts");
        new File(download, "R_001.pdf").createNewFile();
        File stamp = download.getParentFile().getParentFile();

        assertTrue(FileUtils.deleteRecursive(stamp));
        assertFalse(stamp.exists());
        // Once the folder is gone, a second call throws FileNotFoundException rather than
        // returning false.
        assertThrows(FileNotFoundException.class, () -> FileUtils.deleteRecursive(stamp));
    }
}
