/*
 * Reads one downloaded report folder from disk into a summary: a display name, a date and time
 * taken from the parent folder's name, and a list of DeviceDownloadJob entries. Each entry holds
 * the pdf, csv, lt2 and lt3 part files found in fixed-name subfolders, plus its other loose files.
 * A DeviceDownload is built from the folder, and loadInfo must run before any getter; until then
 * name, date, time and jobs are null, so the part-file getters throw. loadInfo treats the folder
 * as a single job if it has a part subfolder; otherwise each of its entries becomes a job.
 */
package com.cyretor.device.job.download;

import com.cyretor.app.FileUtils;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

public class DeviceDownload {

    /**
     * Names of the subfolders a job folder may contain; a folder holding any one of them is
     * treated as a job.
     */
    public static final String DOWNLOAD_DIR_NAME_LT2_PARTS = "lt2_parts";
    public static final String DOWNLOAD_DIR_NAME_LT3_PARTS = "lt3_parts";
    public static final String DOWNLOAD_DIR_NAME_CSV_PARTS = "csv_parts";
    public static final String DOWNLOAD_DIR_NAME_PDF_PAGES = "pdf_pages";
    public static final String DOWNLOAD_DIR_NAME_PDF_PARTS = "pdf_parts";

    /**
     * Part files of one job folder, grouped by type. A list stays null when its subfolder is
     * missing, and all five lists stay null when no part subfolder exists, so callers must check
     * for null.
     */
    public static class DeviceDownloadJob {

        private final File dataDirectory;
        private final String name;
        private boolean isJob;
        private List<File> pdfParts;
        private List<File> csvParts;
        private List<File> lt2Parts;
        private List<File> lt3Parts;
        private List<File> dataFiles;

        /**
         * Used on the top-level download folder; isJob records whether any part subfolder exists,
         * and loadInfo reads it to choose between one job and many.
         */
        private DeviceDownloadJob(File dataDirectory) {
            this.dataDirectory = dataDirectory;
            name = dataDirectory.getName();
            File pdfPartsDir = new File(dataDirectory, DOWNLOAD_DIR_NAME_PDF_PARTS);
            File csvPartsDir = new File(dataDirectory, DOWNLOAD_DIR_NAME_CSV_PARTS);
            File lt2PartsDir = new File(dataDirectory, DOWNLOAD_DIR_NAME_LT2_PARTS);
            File lt3PartsDir = new File(dataDirectory, DOWNLOAD_DIR_NAME_LT3_PARTS);
            if ((pdfPartsDir.exists() && pdfPartsDir.isDirectory())
                    || (csvPartsDir.exists() && csvPartsDir.isDirectory())
                    || (lt2PartsDir.exists() && lt2PartsDir.isDirectory())
                    || (lt3PartsDir.exists() && lt3PartsDir.isDirectory())
                    ) {
                isJob = true;
                processJob(pdfPartsDir, csvPartsDir, lt2PartsDir, lt3PartsDir);
            } else {
                isJob = false;
            }
        }

        /**
         * Used on each entry of a multi-job folder. The name joins the prefix and the entry name,
         * so prefix "Report" and entry "A" give "Report - A". isJob stays false even when parts
         * are found, because loadInfo does not read it on this path.
         */
        private DeviceDownloadJob(File dataDirectory, String fileDirectoryPrefix) {
            this.dataDirectory = dataDirectory;
            this.name = fileDirectoryPrefix + " - " + dataDirectory.getName();
            isJob = false;
            File pdfPartsDir = new File(dataDirectory, DOWNLOAD_DIR_NAME_PDF_PARTS);
            File csvPartsDir = new File(dataDirectory, DOWNLOAD_DIR_NAME_CSV_PARTS);
            File lt2PartsDir = new File(dataDirectory, DOWNLOAD_DIR_NAME_LT2_PARTS);
            File lt3PartsDir = new File(dataDirectory, DOWNLOAD_DIR_NAME_LT3_PARTS);
            if ((pdfPartsDir.exists() && pdfPartsDir.isDirectory())
                    || (csvPartsDir.exists() && csvPartsDir.isDirectory())
                    || (lt2PartsDir.exists() && lt2PartsDir.isDirectory())
                    || (lt3PartsDir.exists() && lt3PartsDir.isDirectory())
                    ) {
                processJob(pdfPartsDir, csvPartsDir, lt2PartsDir, lt3PartsDir);
            }
        }

        public String getName() {
            return name;
        }

        /**
         * Counts part files only; getNumberOfFiles also adds the loose data files.
         */
        public int getParts() {
            int parts = 0;
            parts += (pdfParts == null) ? 0 : pdfParts.size();
            parts += (csvParts == null) ? 0 : csvParts.size();
            parts += (lt2Parts == null) ? 0 : lt2Parts.size();
            parts += (lt3Parts == null) ? 0 : lt3Parts.size();
            return parts;
        }

        public int getNumberOfFiles() {
            int numberOfFiles = 0;
            numberOfFiles += (pdfParts == null) ? 0 : pdfParts.size();
            numberOfFiles += (csvParts == null) ? 0 : csvParts.size();
            numberOfFiles += (lt2Parts == null) ? 0 : lt2Parts.size();
            numberOfFiles += (lt3Parts == null) ? 0 : lt3Parts.size();
            numberOfFiles += (dataFiles == null) ? 0 : dataFiles.size();
            return numberOfFiles;
        }

        /**
         * Maps a flat index across the lists in the order pdf, csv, lt2, lt3, then data files.
         * With 2 pdf, 1 csv, no lt2 or lt3 and 3 data files, offsets 0 and 1 are the pdfs, 2 is
         * the csv, and 3 to 5 are data files 0 to 2. Offsets must be below getNumberOfFiles(), and
         * any offset past the parts needs a non-null dataFiles.
         */
        public File getFile(int offset) {
            int pdfPartsOffset = pdfParts == null ? 0 : pdfParts.size();
            int csvPartsOffset = csvParts == null ? 0 : csvParts.size();
            int lt2PartsOffset = lt2Parts == null ? 0 : lt2Parts.size();
            int lt3PartsOffset = lt3Parts == null ? 0 : lt3Parts.size();
            if (offset < pdfPartsOffset) {
                return pdfParts.get(offset);
            } else if (offset < (pdfPartsOffset + csvPartsOffset)) {
                return csvParts.get(offset - pdfPartsOffset);
            } else if (offset < (pdfPartsOffset + csvPartsOffset + lt2PartsOffset)) {
                return lt2Parts.get(offset - (pdfPartsOffset + csvPartsOffset));
            } else if (offset < (pdfPartsOffset + csvPartsOffset + lt2PartsOffset + lt3PartsOffset)) {
                return lt3Parts.get(offset - (pdfPartsOffset + csvPartsOffset + lt2PartsOffset));
            } else {
                return dataFiles.get(offset - (pdfPartsOffset + csvPartsOffset + lt2PartsOffset + lt3PartsOffset));
            }
        }

        public List<File> getPdfParts() {
            return pdfParts;
        }

        public List<File> getCsvParts() {
            return csvParts;
        }

        public List<File> getLt2Parts() {
            return lt2Parts;
        }

        public List<File> getLt3Parts() {
            return lt3Parts;
        }

        public List<File> getDataFiles() {
            return dataFiles;
        }

        /**
         * Each part list keeps only regular files whose lower-cased name ends with that type's
         * extension, so ".PDF" also matches; Locale.UK fixes the lower-casing rules. List order is
         * whatever listFiles returns, which Java does not sort.
         */
        private void processJob(File pdfPartsDir, File csvPartsDir, File lt2PartsDir, File lt3PartsDir) {
            if (pdfPartsDir.exists() && pdfPartsDir.isDirectory()) {
                pdfParts = Arrays.asList(pdfPartsDir.listFiles(new FileFilter() {
                    @Override
                    public boolean accept(File pathname) {
                        return !pathname.isDirectory() && pathname.getName().toLowerCase(Locale.UK).endsWith(".pdf");
                    }
                }));
            }
            if (csvPartsDir.exists() && csvPartsDir.isDirectory()) {
                csvParts = Arrays.asList(csvPartsDir.listFiles(new FileFilter() {
                    @Override
                    public boolean accept(File pathname) {
                        return !pathname.isDirectory() && pathname.getName().toLowerCase(Locale.UK).endsWith(".csv");
                    }
                }));
            }
            if (lt2PartsDir.exists() && lt2PartsDir.isDirectory()) {
                lt2Parts = Arrays.asList(lt2PartsDir.listFiles(new FileFilter() {
                    @Override
                    public boolean accept(File pathname) {
                        return !pathname.isDirectory() && pathname.getName().toLowerCase(Locale.UK).endsWith(".lt2");
                    }
                }));
            }
            if (lt3PartsDir.exists() && lt3PartsDir.isDirectory()) {
                lt3Parts = Arrays.asList(lt3PartsDir.listFiles(new FileFilter() {
                    @Override
                    public boolean accept(File pathname) {
                        return !pathname.isDirectory() && pathname.getName().toLowerCase(Locale.UK).endsWith(".lt3");
                    }
                }));
            }
            // Data files are the loose files of the job folder itself, every one except .zip
            // files; subfolders, including the part folders, are skipped.
            dataFiles = Arrays.asList(dataDirectory.listFiles(new FileFilter() {
                @Override
                public boolean accept(File pathname) {
                    return !pathname.isDirectory() && !pathname.getName().toLowerCase(Locale.UK).endsWith(".zip");
                }
            }));
        }

    }

    private final File downloadDir;
    private String name;
    private String date;
    private String time;
    private int parts;
    /**
     * Null until loadInfo runs.
     */
    private List<DeviceDownloadJob> jobs;

    /**
     * Only stores the folder; nothing is read from disk until loadInfo.
     */
    public DeviceDownload(File downloadDir) {
        this.downloadDir = downloadDir;
    }

    public void loadInfo() throws Exception {
        name = downloadDir.getName();
        processDateAndTime(downloadDir);
        jobs = new LinkedList<>();
        //  first of all we check if this download contains only one job.
        //  We check if the download contains the subdirs where the parts are.
        DeviceDownloadJob job = new DeviceDownloadJob(downloadDir);
        if (job.isJob) {
            jobs.add(job);
            parts += job.getParts();
        } else {
            //  the download directory contains a list of jobs.
            File[] partsList = downloadDir.listFiles();
            // listFiles returns null when the folder cannot be read. Every entry, plain files
            // included, becomes a job, and an entry without part subfolders counts as a job with
            // zero parts.
            if (partsList != null && partsList.length > 0) {
                // The prefix is the download folder's own name, because the probe job was built
                // from that folder.
                String prefix = job.name;
                for (File jobDir : partsList) {
                    DeviceDownloadJob tempJob = new DeviceDownloadJob(jobDir, prefix);
                    jobs.add(tempJob);
                    parts += tempJob.getParts();
                }
            }
        }
        // As a result, loadInfo fails only when the folder is not itself a job and yields no
        // entries, for example when it is empty or unreadable.
        if (jobs.size() == 0) {
            throw new Exception("Empty tests");
        }
    }

    /**
     * FileUtils.deleteRecursive reports failure through its return value, which is turned into an
     * IOException here.
     */
    public void delete() throws IOException {
        boolean success = FileUtils.deleteRecursive(downloadDir);
        if (! success) {
            throw new IOException("Error deleting download directory");
        }
    }

    public String getName() {
        return name;
    }

    public String getDate() {
        return date;
    }

    public String getTime() {
        return time;
    }

    public int getParts() {
        return parts;
    }

    public List<DeviceDownloadJob> getJobs() {
        return jobs;
    }

    /**
     * True when any job has at least one part of this type.
     */
    public boolean hasPdfFiles() {
        return getPdfZipFiles().size() > 0;
    }

    public boolean hasCsvFiles() {
        return getCsvZipFiles().size() > 0;
    }

    public boolean hasLt2Files() {
        return getLt2ZipFiles().size() > 0;
    }

    public boolean hasLt3Files() {
        return getLt3ZipFiles().size() > 0;
    }

    /**
     * Collects this type's parts from every job in job order, skipping null lists and null
     * entries; jobs must already be set by loadInfo.
     */
    public List<File> getPdfZipFiles() {
        List<File> zipFilesList = new LinkedList<>();
        for (DeviceDownloadJob job : jobs) {
            List<File> pdfParts = job.getPdfParts();
            if (pdfParts != null) {
                for (File part : pdfParts) {
                    if (part != null) {
                        zipFilesList.add(part);
                    }
                }
            }
        }
        return zipFilesList;
    }

    public List<File> getCsvZipFiles() {
        List<File> zipFilesList = new LinkedList<>();
        for (DeviceDownloadJob job : jobs) {
            List<File> csvParts = job.getCsvParts();
            if (csvParts != null) {
                for (File part : csvParts) {
                    if (part != null) {
                        zipFilesList.add(part);
                    }
                }
            }
        }
        return zipFilesList;
    }

    public List<File> getLt2ZipFiles() {
        List<File> zipFilesList = new LinkedList<>();
        for (DeviceDownloadJob job : jobs) {
            List<File> lt2Parts = job.getLt2Parts();
            if (lt2Parts != null) {
                for (File part : lt2Parts) {
                    if (part != null) {
                        zipFilesList.add(part);
                    }
                }
            }
        }
        return zipFilesList;
    }

    public List<File> getLt3ZipFiles() {
        List<File> zipFilesList = new LinkedList<>();
        for (DeviceDownloadJob job : jobs) {
            List<File> lt3Parts = job.getLt3Parts();
            if (lt3Parts != null) {
                for (File part : lt3Parts) {
                    if (part != null) {
                        zipFilesList.add(part);
                    }
                }
            }
        }
        return zipFilesList;
    }

    private void processDateAndTime(File dir) throws Exception {
        //  the parent directory is named "<date> <time>"
        String[] dateAndTime = dir.getParentFile().getName().split(" ");
        // Splitting on single spaces must give exactly two pieces, so a name with no space, or
        // with two spaces, is rejected.
        if (dateAndTime.length != 2) {
            throw new Exception("Invalid date/time format");
        }
        date = processDate(dateAndTime[0]);
        time = processTime(dateAndTime[1]);
    }

    /**
     * A 10-character date that splits into three dash-separated pieces is reversed into slash
     * form, so "aaaa-bb-cc" becomes "cc/bb/aaaa"; any other string is returned unchanged.
     */
    private String processDate(String date) {
        String result = date;
        if (date.length() == 10) {
            String[] dateParts = date.split("-");
            if (dateParts.length == 3) {
                result = dateParts[2] + "/" +dateParts[1] + "/" + dateParts[0];
            }
        }
        return result;
    }

    /**
     * An 8-character time is kept whole; anything else is cut to its first 5 characters, so
     * "hh:mm:ss.fff" becomes "hh:mm", and a string shorter than 5 characters makes substring
     * throw.
     */
    private String processTime(String time) {
        String result;
        if (time.length() == 8) {
            result = time;
        } else {
            result = time.substring(0, 5);
        }
        return result;
    }

}
