/*
 * Fetches report files (PDF pages, CSV, LT2 and LT3) for one job or one test from a device over
 * FTP into per-type local folders. For LanTEK devices it lists the job's folder and fetches
 * matching files straight away. For other types it first waits until the status file reports an
 * idle or finished state, then uploads a request file naming the job and test. It keeps polling
 * the status file and fetching PDF pages as the device marks them complete, then collects the
 * remaining files and deletes the request. Status parsing fills counters (PDF total, completed
 * page index, job size) that both the download loop and the wait loop read, and progress events go
 * to the event bus while job files arrive.
 */
package com.cyretor.device.job.download;

import android.text.TextUtils;
import android.util.Log;

import com.cyretor.app.FTP;
import com.cyretor.device.Device;
import com.cyretor.device.job.DeviceDownloadRequest;
import com.cyretor.device.job.download.job.DeviceDownloadProgress;

import de.greenrobot.event.EventBus;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;

/**
 * Runs as a job request; runRequest is the entry point, and the cancelled flag is checked before
 * each status poll.
 */
public class DownloadJobRequest extends JobRequest {


    /**
     * Message of the exception thrown whenever a status read fails with an IOException, including
     * a null stream.
     */
    public static final String ERROR_EMPTY = "Status file empty";

    private static final String TAG = "DownloadJobRequest";


    /**
     * Upper bound on status polls in one wait; the count returns to zero whenever a poll round
     * fetches files.
     */
    private static final int STATUS_EXCEPTION_RETRIES = 100;

    /**
     * Attempts per file while its local copy is still empty.
     */
    private static final int MAX_DOWNLOAD_RETRIES = 100;
    /**
     * Copied from the request after the request file is uploaded, and set true again on each
     * progress post.
     */
    public boolean isForJobs;

    /**
     * Outcome of parsing one status file: Null unless another case applies, GeneratorAndInstrument
     * when the generator is idle or finished and the instrument is idle, Finished when the
     * generator line ends in finished, Aborted on aborted or failed.
     */
    enum StatusReportState {
        Null,
        GeneratorAndInstrument,
        Finished,
        Aborted
    }

    private final Device device;
    /**
     * PDF page total from the last status file's pagepdftotal line; reset to 0 on each parse.
     */
    public int signalTekPdfCount;
    /**
     * Highest page number the status file reports as complete; only PDFs numbered at or below it
     * are fetched.
     */
    private int pagePdfCompletedIndex;
    /**
     * PDF pages fetched so far, compared with signalTekPdfCount to decide when a Finished status
     * ends a job wait.
     */
    private int currentlyDownloadedIndex;
    public int signalTekCsvCount;
    /**
     * Sum of the CSV and PDF totals from the status file, used as the progress total for
     * non-LanTEK jobs.
     */
    public int signalTekJobSize;
    private final DeviceDownloadRequest deviceDownloadRequest;
    /**
     * Position in the request's job or test list of the item this request downloads.
     */
    private final int currentDownloadIndex;
    /**
     * Distinct files fetched in this run, posted as the progress count.
     */
    private int downloadCount;
    /**
     * Progress total used for LanTEK job downloads.
     */
    public int jobTestSize;


    /**
     * Held while each progress event is built and posted.
     */
    private final Object currentLock = new Object();

    /**
     * Local root; the four subfolders below sit inside it, one per file type.
     */
    private final File downloadDir;
    private final File downloadDirCSV;
    private final File downloadDirLT2;
    private final File downloadDirLT3;

    private final File downloadDirPDF;

    /**
     * Shared FTP session; each remote step reconnects first if it has dropped.
     */
    private final FTPClient ftpClient;

    /**
     * Only derives the subfolder paths; they are created at the start of runRequest.
     */
    public DownloadJobRequest(Device device, File downloadDir, DeviceDownloadRequest deviceDownloadRequest, int currentDownloadIndex, FTPClient ftpClient, int jobTestSize) {
        this.device = device;
        this.downloadDir = downloadDir;
        this.deviceDownloadRequest = deviceDownloadRequest;
        this.currentDownloadIndex = currentDownloadIndex;
        this.ftpClient = ftpClient;
        this.jobTestSize = jobTestSize;

        this.downloadDirPDF = new File(downloadDir, DeviceDownload.DOWNLOAD_DIR_NAME_PDF_PAGES);
        this.downloadDirCSV = new File(downloadDir, DeviceDownload.DOWNLOAD_DIR_NAME_CSV_PARTS);
        this.downloadDirLT2 = new File(downloadDir, DeviceDownload.DOWNLOAD_DIR_NAME_LT2_PARTS);
        this.downloadDirLT3 = new File(downloadDir, DeviceDownload.DOWNLOAD_DIR_NAME_LT3_PARTS);
    }

    @Override
    public void runRequest() throws Throwable {
        // Made before any listing so every accepted file has an existing target folder; a failed
        // mkdirs ends the run with an IOException.
        mkDirs(downloadDirPDF);
        mkDirs(downloadDirCSV);
        mkDirs(downloadDirLT2);
        mkDirs(downloadDirLT3);

        final String jobName = getCurrentJobName();
        final String testName = getCurrentTestName();
        Log.w(TAG, "Downloading " + jobName + " " + testName);

        //reset downloads to 0
        downloadCount = 0;

        // LanTEK reports sit in a per-job folder, so no request or status exchange happens before
        // the listing.
        if (deviceDownloadRequest.getDevice().getDeviceType() == Device.Type.LanTEK) {
            downloadAllFiles();
        } else {
            //For SignalTEK
            //check idealReportStatus. if Finished or Idle request new
            waitForIdleOrFinishedState(false);

            uploadRequest();
            // From here a Finished status ends a job download's wait only once all its PDF pages
            // are fetched.
            isForJobs = deviceDownloadRequest.isForJobs();

            Log.w(TAG, "Downloading " + jobName + " " + testName);

            try {
                Thread.sleep(2000);
            } catch (InterruptedException ignored) {
            }

            // With forJobs true, GeneratorAndInstrument no longer ends the wait; it runs until
            // Finished, fetching files between polls.
            waitForIdleOrFinishedState(true);

            try {
                Thread.sleep(2000);
            } catch (InterruptedException ignored) {
            }

            // Picks up what is left once the device has finished, such as CSV, LT2 and LT3 files
            // or remaining pages.
            downloadAllFiles();

            // Removed only after the final download, so the request file stays on the device for
            // the whole polling phase.
            deleteRequest();
        }
    }

    /**
     * False means nothing matched; the retry waits on status with forJobs true, which can itself
     * fetch files before the second listing. For LanTEK this also polls the status file.
     */
    private void downloadAllFiles() throws Exception {
        if (!doDownloadAllFiles()) {
            //give one retry
            Log.d(TAG, "No files downloaded - retrying");

            //try again after waiting for the status
            waitForIdleOrFinishedState(true);

            if (!doDownloadAllFiles()) {
                Log.d(TAG, "No files downloaded on second attempt");
            }

        }
    }

    /**
     * Lists the remote folder and fetches files whose lowercase name starts with the expected
     * prefix, routing each by extension; returns true once anything was fetched. A PDF page
     * returns immediately after download, so a call fetches at most one page, while all matching
     * CSV, LT2 and LT3 files are taken in one pass.
     */
    private boolean doDownloadAllFiles() throws IOException {
        boolean result = false;
        final String jobName = getCurrentJobName();
        final String reportDir;
        // LanTEK lists the job's own folder; other types use the shared report folder.
        if (device.getDeviceType() == Device.Type.LanTEK) {
            reportDir = Device.FTP_DIR_JOB + jobName;
        } else {
            reportDir = Device.FTP_DIR_REPORT;
        }

        checkFtpConnection(ftpClient);
        final FTPFile[] ftpFiles = ftpClient.listFiles(reportDir);

        String matchingName;
        // Example: product name "P", job "J1" and test "T2" give the prefix "p_j1_t2"; job
        // downloads stop at "p_j1", and LanTEK uses the test name alone.
        if (device.getDeviceType() != Device.Type.LanTEK) {
            matchingName = device.getDeviceType().getProductName() + "_" + getCurrentJobName();
            if (!deviceDownloadRequest.isForJobs()) {
                matchingName = matchingName + "_" + getCurrentTestName();
            }
        } else {
            matchingName = getCurrentTestName();
        }

        String matchingFileName = matchingName.toLowerCase(Locale.UK);

        if (ftpFiles != null && ftpFiles.length > 0) {
            for (FTPFile ftpFile : ftpFiles) {
                // Names without a dot are never considered.
                if (ftpFile.getName().lastIndexOf(".") != -1) {
                    if ("S".equals(device.getDeviceType().getTypeId()) || "N".equals(device.getDeviceType().getTypeId())) {

                        String fileNameCheck = device.getDeviceType().getProductName();

                        // product name differs only in its last two characters: take those from the remote file name
                        if (!ftpFile.getName().substring(0, fileNameCheck.length()).toLowerCase(Locale.UK).equals(fileNameCheck.toLowerCase(Locale.UK)) && ftpFile.getName().substring(0, fileNameCheck.length() - 2).toLowerCase(Locale.UK).equals(fileNameCheck.substring(0, fileNameCheck.length() - 2).toLowerCase(Locale.UK))) {
                            // Example: product name "ABCDEF" and remote "abcdxy_j1.pdf" match on
                            // "abcd" but not on six characters, so "xy" is taken and the prefix
                            // starts "abcdxy". The changed prefix applies to the rest of the
                            // listing.
                            String substringName = ftpFile.getName().substring(fileNameCheck.length() - 2, fileNameCheck.length());
                            String replaceString = fileNameCheck.substring(0, fileNameCheck.length() - 2).concat(substringName.toLowerCase(Locale.UK));

                            matchingFileName = matchingFileName.replace(matchingFileName.substring(0, fileNameCheck.length()), replaceString.toLowerCase(Locale.UK));
                        }
                    }

                    // Stays 0 for non-PDFs, so only PDFs are held back by page number.
                    int pageCount = 0;

                    if (ftpFile.getName().toLowerCase(Locale.UK).endsWith(".pdf")) {
                        pageCount = getFileNumberFromCandidateFile(ftpFile);
                    }

                    // Files whose extension is exactly ".dat" are skipped; this check is
                    // case-sensitive.
                    if (!ftpFile.getName().substring(ftpFile.getName().lastIndexOf(".")).equals(".dat")) {

                        if (ftpFile.isFile()) {
                            // && binds before ||, so the page limit applies only to PDFs: with
                            // pagePdfCompletedIndex 3, page 0004 is left for a later call while
                            // every CSV, LT2 or LT3 file passes.
                            if (ftpFile.getName().toLowerCase(Locale.UK).endsWith(".pdf") && pageCount <= pagePdfCompletedIndex || ftpFile.getName().toLowerCase(Locale.UK).endsWith(".csv") || ftpFile.getName().toLowerCase(Locale.UK).endsWith(".lt2") || ftpFile.getName().toLowerCase(Locale.UK).endsWith(".lt3")) {

                                //match Name for ftpfile. Comparison against file format "productName_jobName".
                                if (ftpFile.getName().toLowerCase(Locale.UK).startsWith(matchingFileName)) {

                                    Log.d(TAG, "Downloading report file: " + ftpFile.getName());

                                    final File downloadDir;
                                    if (ftpFile.getName().toLowerCase(Locale.UK).endsWith(".pdf")) {
                                        downloadDir = downloadDirPDF;
                                    } else if (ftpFile.getName().toLowerCase(Locale.UK).endsWith(".csv")) {
                                        downloadDir = downloadDirCSV;
                                    } else if (ftpFile.getName().toLowerCase(Locale.UK).endsWith(".lt2")) {
                                        downloadDir = downloadDirLT2;
                                    } else if (ftpFile.getName().toLowerCase(Locale.UK).endsWith(".lt3")) {
                                        downloadDir = downloadDirLT3;
                                    } else {
                                        downloadDir = this.downloadDir;
                                    }

                                    final File downloadFile;

                                    if (device.getDeviceType() == Device.Type.LanTEK) {
                                        // LanTEK local names get the job name in front, e.g. job
                                        // "J1" and remote "t2.lt2" become "J1_t2.lt2".
                                        downloadFile = new File(downloadDir, jobName + "_" + ftpFile.getName());
                                    } else {
                                        downloadFile = new File(downloadDir, ftpFile.getName());
                                    }

                                    // Rejects names whose canonical path leaves the target folder,
                                    // such as ones containing "../".
                                    if (!isInsideDirectory(downloadDir, downloadFile)) {
                                        Log.d(TAG, "NOT downloading report file: " + ftpFile.getName() + " as it resolves outside " + downloadDir.getAbsolutePath());
                                        continue;
                                    }

                                    // A missing local file has length 0, so a non-empty copy
                                    // already present is not fetched again; an empty result is
                                    // deleted and tried again up to MAX_DOWNLOAD_RETRIES times.
                                    File fileToCheck = new File(downloadFile.getAbsolutePath());

                                    int downloadTry = 0;
                                    while (fileToCheck.length() == 0 && downloadTry < MAX_DOWNLOAD_RETRIES) {
                                        if (device.getDeviceType() == Device.Type.LanTEK) {
                                            // The LanTEK fetch also receives the job name
                                            // alongside the job folder.
                                            FTP.downloadFileLanTek(ftpClient, Device.FTP_DIR_JOB, ftpFile.getName(), downloadFile.getAbsolutePath(), getCurrentJobName());
                                        } else {
                                            FTP.downloadFile(ftpClient, Device.FTP_DIR_REPORT, ftpFile.getName(), downloadFile.getAbsolutePath());
                                        }

                                        // Counted once per file, however many tries it takes.
                                        if (downloadTry == 0) {
                                            downloadCount++;
                                        }

                                        if (deviceDownloadRequest.isForJobs()) {
                                            // Job size comes from the constructor for LanTEK and
                                            // from the last status parse for other types.
                                            int downloadLength = device.getDeviceType() == Device.Type.LanTEK ? jobTestSize : signalTekJobSize;

                                            //publish the download progress
                                            isForJobs = true;
                                            final DeviceDownloadProgress event;
                                            // Posted on every try, so a retried file repeats the
                                            // same count.
                                            synchronized (currentLock) {
                                                event = new DeviceDownloadProgress(deviceDownloadRequest.isForJobs(), currentDownloadIndex, deviceDownloadRequest.getTotalDownloads(), DeviceDownloadProgress.State.Downloading, downloadCount, downloadLength);
                                                EventBus.getDefault().post(event);
                                            }
                                        }

                                        //if file not downloaded log here to see when error occurs
                                        if (downloadTry > 0) {
                                            Log.d(TAG, "Re-downloading file: " + downloadFile.getAbsolutePath() + " | size: " + new File(downloadFile.getAbsolutePath()).length() + " at retries " + downloadTry);
                                        }
                                        downloadTry++;
                                        fileToCheck = new File(downloadFile.getAbsolutePath());
                                        if (fileToCheck.length() == 0) {
                                            // An empty local file is removed so the loop condition
                                            // sees length 0 again.
                                            fileToCheck.delete();
                                        }
                                    }

                                    // The remote copy is removed once the tries end, even if all
                                    // of them left the local file empty, so later listings no
                                    // longer return it.
                                    if (device.getDeviceType() != Device.Type.LanTEK) {
                                        FTP.deleteFile(ftpClient, Device.FTP_DIR_REPORT, ftpFile.getName());
                                    }

                                    // Ends the call after one page; currentlyDownloadedIndex
                                    // counts it toward signalTekPdfCount.
                                    if (ftpFile.getName().toLowerCase(Locale.UK).endsWith(".pdf")) {
                                        currentlyDownloadedIndex += 1;
                                        return true;
                                    }
                                    result = true;
                                } else {
                                    Log.d(TAG, "NOT downloading report file: " + ftpFile.getName() + " as it does not start with " + matchingFileName);
                                }

                            }
                        } else {
                            Log.d(TAG, "NOT downloading report file: " + ftpFile.getName() + " as it is a directory");
                        }
                    }
                }
            }
        }

        return result;
    }

    /**
     * Appending the separator stops sibling folders that share a prefix from passing, e.g.
     * "/d/pdf2/x" does not start with "/d/pdf/".
     */
    private boolean isInsideDirectory(File dir, File file) throws IOException {
        final String basePath = dir.getCanonicalPath() + File.separator;
        return file.getCanonicalPath().startsWith(basePath);
    }

    /**
     * Reads the four characters before the extension as the page number: "r_j1_0003.pdf" gives 3.
     * A shorter stem throws StringIndexOutOfBoundsException and non-digits throw
     * NumberFormatException.
     */
    private int getFileNumberFromCandidateFile(FTPFile ftpFile) {
        int pageCount;
        String page, pageSplit;

        page = ftpFile.getName();
        pageSplit = page.substring(0, ftpFile.getName().lastIndexOf("."));
        page = pageSplit.substring(pageSplit.length() - 4, pageSplit.length());
        pageCount = Integer.parseInt(page);

        return pageCount;
    }

    /**
     * Writes the request text into the FTP upload stream for the request file; the finally block
     * closes the writer and completes the upload even when writing fails.
     */
    private void uploadRequest() throws IOException {
        OutputStreamWriter outputStream = null;
        try {
            checkFtpConnection(ftpClient);

            final String request = createRequest();

            Log.v(TAG, "uploading reportRequest...");
            final OutputStream output = FTP.uploadFile(ftpClient, Device.FTP_DIR_REPORT, Device.FTP_FILE_REQUEST);

            outputStream = new OutputStreamWriter(output);
            outputStream.write(request);

        } finally {
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                    //ignore
                }
            }

            FTP.completeUploadFile(ftpClient);
        }
    }

    /**
     * Reconnects if needed, then removes the request file from the report folder.
     */
    private void deleteRequest() throws IOException {

        checkFtpConnection(ftpClient);

        //delete reportRequestFile
        Log.v(TAG, "Deleting: idealReportRequest");
        FTP.deleteFile(ftpClient, Device.FTP_DIR_REPORT, Device.FTP_FILE_REQUEST);
    }


    /**
     * Example: job "J1" and test "T2" give "JobName=J1\nTestName=T2\n"; a job download sends only
     * the first line.
     */
    private String createRequest() {
        final StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("JobName=");
        stringBuilder.append(getCurrentJobName());
        stringBuilder.append("\n");

        //if is jobs downloaded only pass through JobName
        if (!deviceDownloadRequest.isForJobs()) {
            stringBuilder.append("TestName=");
            stringBuilder.append(getCurrentTestName());
            stringBuilder.append("\n");
        }

        return stringBuilder.toString();
    }


    /**
     * Job downloads look up the job list at currentDownloadIndex; test downloads all share the
     * request's single job, so the index is not used here.
     */
    private String getCurrentJobName() {
        final String jobName;
        if (deviceDownloadRequest.isForJobs()) {
            jobName = deviceDownloadRequest.getDeviceJobs().get(currentDownloadIndex).getReportName();
        } else {
            jobName = deviceDownloadRequest.getDeviceJobForTests().getReportName();
        }
        return jobName;
    }

    /**
     * Empty for job downloads, which shortens the prefix and the request text and sets
     * shouldDownload in the wait loop.
     */
    private String getCurrentTestName() {
        final String testName;
        if (deviceDownloadRequest.isForJobs()) {
            testName = "";
        } else {
            testName = deviceDownloadRequest.getDeviceJobTests().get(currentDownloadIndex).getTestName();
        }
        return testName;
    }

    /**
     * Polls the status file about once a second until forJobs' required state appears: with false
     * either GeneratorAndInstrument or Finished ends it, with true only Finished does, and files
     * are fetched between polls. Cancellation, an aborted report, a read failure or 100 polls
     * without a successful fetch throw.
     */
    private void waitForIdleOrFinishedState(boolean forJobs) throws Exception {
        boolean isFinished = false;
        int numOfTries = 0;
        // Accepted endings: generator idle or finished, instrument idle.
        List<String> generatorStates = new ArrayList<>(2);
        List<String> instrumentStates = new ArrayList<>(1);
        generatorStates.add("idle");
        generatorStates.add("finished");
        instrumentStates.add("idle");

        while (!isFinished) {
            // Checked before each poll, so cancellation takes effect within about a second plus
            // one status read.
            if (cancelled) {
                throw new Exception("Cancelled");
            }

            try {
                Thread.sleep(1000);
            } catch (InterruptedException ignored) {
            }

            InputStream inputStream = null;
            numOfTries++;
            try {
                Log.v(TAG, "Downloading status file, number of tries: " + numOfTries);

                checkFtpConnection(ftpClient);
                inputStream = FTP.downloadFileStream(ftpClient, Device.FTP_DIR_REPORT, Device.FTP_FILE_STATUS);

                if (inputStream == null) {
                    throw new IOException("null download stream");
                }

                // forJobs also decides whether pagepdfcomplete lines update pagePdfCompletedIndex.
                final StatusReportState statusReportState = generatorStateMatchesRequiredState(inputStream, generatorStates, instrumentStates, forJobs);

                switch (statusReportState) {
                    case Null:
                        isFinished = false;
                        break;
                    case GeneratorAndInstrument:
                        // Ignored when forJobs is true, so that wait goes on until Finished.
                        if (!forJobs) {
                            isFinished = true;
                        }
                        break;
                    case Aborted:
                        //delete request if upload was already executed
                        deleteRequest();

                        throw new Exception("Job Aborted");
                    case Finished:
                        Log.v(TAG, "The state generator has returned FINISHED");

                        // Reads as (all PDFs fetched and isForJobs) or !isForJobs. The isForJobs
                        // field is set once a job's request is sent, so before that a Finished
                        // status ends the wait at once.
                        if (currentlyDownloadedIndex == signalTekPdfCount && isForJobs || !isForJobs) {
                            isFinished = true;
                        }
                        break;
                }

                Log.v(TAG, "Read of status file complete, finished: " + isFinished);

            } catch (IOException e) {
                // Any I/O failure in this poll ends the wait at once instead of counting as a
                // retry.
                throw new Exception(ERROR_EMPTY);
            } finally {
                // The stream is closed and the transfer completed only when a stream was opened.
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException e) {
                        //ignore
                    }

                    FTP.completeDownloadFileStream(ftpClient);
                }
            }

            //attempts to prevent a case when loop infinitely loops
            if (numOfTries == STATUS_EXCEPTION_RETRIES) {
                // The count restarts only after a successful fetch below, so a device that keeps
                // delivering pages can be polled more than 100 times in all.
                throw new Exception("Max retry reached");
            }

            Log.i(TAG, "PDF device downloads complete: " + pagePdfCompletedIndex + "| currentlyDownloadedIndex: " + currentlyDownloadedIndex);

            // a job download (no test name) fetches files without waiting for the finished state
            final boolean shouldDownload = TextUtils.isEmpty(getCurrentTestName()) || isFinished;

            // Test downloads fetch only once Finished is seen; job downloads fetch on every poll.
            if (forJobs && shouldDownload) {

                // try again after a short delay
                try {
                    Thread.sleep(500);
                } catch (InterruptedException ignored) {
                }

                // False just leads to the next poll; when isFinished is already true the continue
                // still ends the loop.
                if (doDownloadAllFiles()) {
                    // files were downloaded, restart the retry count
                    numOfTries = 0;
                    continue;
                }
            }

        }
    }


    /**
     * Reads the status file line by line in lower case, so keys and states match in any case. For
     * example, "StateGenerator=Finished", "PagePdfTotal=5" and "PageCsvTotal=2" give Finished,
     * signalTekPdfCount 5 and signalTekJobSize 7. A file without total lines leaves both counts at
     * 0.
     */
    private StatusReportState generatorStateMatchesRequiredState(InputStream inputStream, List<String> generatorStates, List<String> instrumentStates, boolean isForJobs) throws Exception {
        BufferedReader bufferedReader = null;
        String line;
        boolean generatorIsComplete = false;
        boolean instrumentIsComplete = false;
        boolean lineIsFinished = false;
        int pageTotalSize = 0;

        signalTekCsvCount = 0;
        signalTekPdfCount = 0;

        StatusReportState statusReportState = StatusReportState.Null;

        try {
            bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
            do {
                line = bufferedReader.readLine();
                if (line != null) {
                    line = line.toLowerCase(Locale.UK);
                    if (line.startsWith("stategenerator=")) {
                        generatorIsComplete = doesLineMatchAnyState(line, generatorStates);

                        // Returns at once, leaving any later lines unread.
                        if (line.endsWith("aborted") || line.endsWith("failed")) {
                            Log.e(TAG, "Download Aborted!");

                            statusReportState = StatusReportState.Aborted;
                            return statusReportState;
                        } else if (line.endsWith("finished")) {
                            Log.v(TAG, "Download Finished!");

                            lineIsFinished = true;
                        }
                    } else if (line.startsWith("stateinstrument=")) {
                        instrumentIsComplete = doesLineMatchAnyState(line, instrumentStates);

                        // An instrument still testing stops parsing with DeviceTestingException.
                        if (line.endsWith("testing")) {
                            throw new DeviceTestingException();
                        }
                    } else if (isForJobs && line.startsWith("pagepdfcomplete=")) {
                        int val = Integer.parseInt(line.replace("pagepdfcomplete=", ""));
                        Log.i(TAG, "PDFs Completed: " + val);
                        pagePdfCompletedIndex = val;
                    } else if (line.startsWith("pagecsvtotal=")) {

                        // A repeated total key adds to pageTotalSize again, while the per-type
                        // count keeps only the last value.
                        pageTotalSize = (pageTotalSize + getFileCount(line, "pagecsvtotal="));
                        signalTekCsvCount = getFileCount(line, "pagecsvtotal=");

                    } else if (line.startsWith("pagepdftotal=")) {

                        pageTotalSize = (pageTotalSize + getFileCount(line, "pagepdftotal="));
                        signalTekPdfCount = getFileCount(line, "pagepdftotal=");

                    }

                    // Rewritten after every line, so it ends equal to the running total.
                    signalTekJobSize = pageTotalSize;
                }
            }
            while (line != null);

        } finally {
            try {
                if (bufferedReader != null) {
                    bufferedReader.close();
                }
            } catch (IOException e) {
                //ignore
            }
        }

        if (generatorIsComplete && instrumentIsComplete) {
            statusReportState = StatusReportState.GeneratorAndInstrument;
        }

        //a finished generator state takes precedence
        if (lineIsFinished) {
            statusReportState = StatusReportState.Finished;
        }

        return statusReportState;
    }

    /**
     * True when the line ends with any non-null state compared in lower case, e.g.
     * "stategenerator=finished" ends with "finished"; an empty line or a null list gives false.
     */
    private boolean doesLineMatchAnyState(String line, List<String> states) {
        boolean result = false;

        if ((!TextUtils.isEmpty(line)) && states != null) {
            for (String state : states) {
                if (state != null) {
                    String lowerCaseState = state.toLowerCase(Locale.UK);
                    if (line.endsWith(lowerCaseState)) {
                        result = true;
                        break;
                    }
                }
            }
        }

        return result;
    }

    /**
     * Removes every occurrence of the key and parses the rest; an empty line gives 0, and a
     * non-number throws NumberFormatException, which the status wait's IOException catch does not
     * intercept.
     */
    private int getFileCount(String line, String key) {
        int count = 0;

        if (!TextUtils.isEmpty(line)) {
            count = Integer.parseInt(line.replace(key, ""));
        }

        return count;
    }

    /**
     * An existing path is accepted as it is; mkdirs also creates missing parent folders.
     */
    private void mkDirs(File dir) throws IOException {
        if (!dir.exists()) {
            final boolean mkDirs = dir.mkdirs();
            if (!mkDirs) {
                throw new IOException("Error creating local directories");
            }
        }
    }

    /**
     * Connects and logs in with the device address and fixed credentials only when the session is
     * not connected; an already connected session is reused as it is.
     */
    private void checkFtpConnection(FTPClient ftpClient) throws IOException {
        if (!ftpClient.isConnected()) {
            FTP.connectAndLogin(ftpClient, Device.getFtpAddress(), Device.FTP_USERNAME, Device.FTP_PASSWORD);
        }
    }
}
