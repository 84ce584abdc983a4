/*
 * File helpers: recursive delete, display sizes in 1024-based units, and zipping a device's files
 * into an archive whose entry folders are named from ancestor directories. zipDirectory walks the
 * list depth first, skips .zip files, and uses iterateDirectory to find how far each file sits
 * below the device's data directory, which decides the ancestors that name its folder.
 * ProcessJobRequest.zip then writes the file into the open entry.
 */
package com.cyretor.app;

import android.util.Log;

import com.google.common.io.Files;
import com.cyretor.device.Device;
import com.cyretor.device.job.download.ProcessJobRequest;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.math.BigInteger;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class FileUtils {
    /**
     * Each larger constant multiplies by 1024, so ONE_TB_BI is 2^40.
     */
    public static final long ONE_KB = 1024;

    public static final BigInteger ONE_KB_BI = BigInteger.valueOf(ONE_KB);

    public static final BigInteger ONE_MB_BI = ONE_KB_BI.multiply(ONE_KB_BI);

    public static final BigInteger ONE_GB_BI = ONE_KB_BI.multiply(ONE_MB_BI);
    public static final BigInteger ONE_TB_BI = ONE_KB_BI.multiply(ONE_GB_BI);

    /**
     * Children are deleted before their parent because a non-empty directory cannot be deleted.
     * After the first failure, && short-circuits, so the remaining children are skipped and false
     * is returned. A missing path throws rather than returning false.
     */
    public static boolean deleteRecursive(File fileOrDirectory) throws FileNotFoundException {
        if(!fileOrDirectory.exists()){
            throw new FileNotFoundException(fileOrDirectory.getAbsolutePath());

        }

        boolean ok = true;
        if (fileOrDirectory.isDirectory())
            for (File child : fileOrDirectory.listFiles())
                ok = ok && deleteRecursive(child);
        return ok && fileOrDirectory.delete();
    }

    public static String byteCountToDisplaySize(long size) {
        return byteCountToDisplaySize(BigInteger.valueOf(size));
    }

    /**
     * Picks the largest unit whose truncated quotient is at least 1: 1536 gives "1 KB", 1048575
     * gives "1023 KB", 500 gives "500 bytes". Zero and negative sizes fall through to bytes.
     */
    public static String byteCountToDisplaySize(BigInteger size) {
        String displaySize = "";

        if (size.divide(ONE_TB_BI).compareTo(BigInteger.ZERO) > 0) {
            displaySize = size.divide(ONE_TB_BI) + " TB";
        } else if (size.divide(ONE_GB_BI).compareTo(BigInteger.ZERO) > 0) {
            displaySize = size.divide(ONE_GB_BI) + " GB";
        } else if (size.divide(ONE_MB_BI).compareTo(BigInteger.ZERO) > 0) {
            displaySize = size.divide(ONE_MB_BI) + " MB";
        } else if (size.divide(ONE_KB_BI).compareTo(BigInteger.ZERO) > 0) {
            displaySize = size.divide(ONE_KB_BI) + " KB";
        } else {
            displaySize = size + " bytes";
        }
        return displaySize;
    }

    public static void zipDirectory(List<File> fileList, String path, ZipOutputStream output, Device device) throws IOException {
        if(fileList != null && fileList.size() > 0) {
            for (File file: fileList) {
                if (file.isDirectory()) {
                    zipDirectory(Arrays.asList(file.listFiles()), path, output, device);
                } else {
                    String ext = Files.getFileExtension(file.getName());
                    if(!ext.equals("zip")) {
                        Log.d("FileUtils", "Zipping file: " + file);
                        ZipEntry ze = null;
                        // For data/A/B/C/D/f.txt the depth is 4 and the folder is named from the
                        // great-grandparent and the one above it, giving "B_A/f.txt". For
                        // data/A/B/C/f.txt the depth is 3, the grandparent branch is taken, and it
                        // also gives "B_A/f.txt".
                        if (iterateDirectory(file, device.getDataDirectory().getName(), 0) == 4)
                            ze = new ZipEntry(file.getParentFile().getParentFile().getParentFile().getName() + "_" + file.getParentFile().getParentFile().getParentFile().getParentFile().getName() + "/" + file.getName());
                        else
                            ze = new ZipEntry(file.getParentFile().getParentFile().getName() + "_" + file.getParentFile().getParentFile().getParentFile().getName() + "/" + file.getName());
                        output.putNextEntry(ze);
                        ProcessJobRequest.zip(output, file) ;
                    }
                }
            }
        }
    }

    /**
     * Counts the directories between the file's parent and the first ancestor named dataDirectory,
     * giving 0 when the parent itself has that name. The match is by name only, so the file must
     * sit somewhere below a directory with that name.
     */
    public static int iterateDirectory(File file, String dataDirectory, int directory) {

        if(!file.getParentFile().getName().equals(dataDirectory)) {
            return iterateDirectory(file.getParentFile(), dataDirectory, ++directory);
        } else {
            return directory;
        }
    }

}
