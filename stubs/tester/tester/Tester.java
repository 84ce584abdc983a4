/*
 * Stand-in for a cable tester (a device): the tester's FTP server on this machine, serving a
 * folder laid out as a tester holds it (/idealJobs/<job>/ with the job's test files,
 * /idealJobs/<job>.xml, /idealReports/), and the tester's report generator, which answers an
 * idealReportRequest by writing that job's or test's PDF pages and CSV and an idealReportStatus,
 * computed from the job's own test files.
 *
 * Run: java -cp <test class path> tester.Tester FOLDER [TYPE]   (TYPE as in Device.Type)
 */
package tester;

import com.cyretor.device.Device;
import com.lowagie.text.Document;
import com.lowagie.text.Paragraph;
import com.lowagie.text.pdf.PdfWriter;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.DefaultFtplet;
import org.apache.ftpserver.ftplet.FtpException;
import org.apache.ftpserver.ftplet.FtpRequest;
import org.apache.ftpserver.ftplet.FtpSession;
import org.apache.ftpserver.ftplet.FtpletResult;
import org.apache.ftpserver.ftplet.UserManager;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class Tester implements AutoCloseable {

    private static final int FTP_PORT = 21;

    private final File root;
    private final File reports;
    private final String productName;
    private final FtpServer server;

    /** The report being generated: its base name, its tests' names and results, and pages written. */
    private String reportName;
    private final List<String> testNames = new ArrayList<>();
    private final List<Boolean> testResults = new ArrayList<>();
    private int pagesWritten;

    public Tester(File root, Device.Type type) throws IOException, FtpException {
        this.root = root;
        this.reports = new File(root, Device.FTP_DIR_REPORT);
        this.productName = type.getProductName();
        new File(root, Device.FTP_DIR_JOB).mkdirs();
        reports.mkdirs();
        writeStatus("idle", 0, 0);

        FtpServerFactory serverFactory = new FtpServerFactory();
        ListenerFactory listener = new ListenerFactory();
        listener.setServerAddress("127.0.0.1");
        listener.setPort(FTP_PORT);
        serverFactory.addListener("default", listener.createListener());
        BaseUser user = new BaseUser();
        user.setName(Device.FTP_USERNAME);
        user.setPassword(Device.FTP_PASSWORD);
        user.setHomeDirectory(root.getAbsolutePath());
        user.setAuthorities(Collections.singletonList(new WritePermission()));
        UserManager userManager = new PropertiesUserManagerFactory().createUserManager();
        userManager.save(user);
        serverFactory.setUserManager(userManager);
        serverFactory.setFtplets(new HashMap<>(Map.of("reportGenerator", new ReportGenerator())));
        server = serverFactory.createServer();
        server.start();
    }

    @Override
    public void close() {
        server.stop();
    }

    /**
     * A request names the job, and a test for a test download. The report covers the job's tests,
     * or that one test, in name order: a PDF page per test and one CSV.
     */
    private synchronized void startReport(File requestFile) throws IOException {
        String jobName = null;
        String testName = null;
        for (String line : Files.readAllLines(requestFile.toPath(), StandardCharsets.UTF_8)) {
            if (line.startsWith("JobName=")) {
                jobName = line.substring("JobName=".length()).trim();
            } else if (line.startsWith("TestName=")) {
                testName = line.substring("TestName=".length()).trim();
            }
        }
        testNames.clear();
        testResults.clear();
        pagesWritten = 0;
        File[] files = new File(new File(root, Device.FTP_DIR_JOB), jobName).listFiles();
        Arrays.sort(files == null ? new File[0] : files);
        for (File file : files == null ? new File[0] : files) {
            String name = file.getName().toLowerCase(Locale.UK);
            boolean passed = name.endsWith(".1.xml");
            if (passed || name.endsWith(".0.xml")) {
                String test = file.getName().substring(0, file.getName().length() - ".1.xml".length());
                if (testName == null || testName.equals(test)) {
                    testNames.add(test);
                    testResults.add(passed);
                }
            }
        }
        reportName = productName + "_" + jobName + (testName == null ? "" : "_" + testName);
        writeStatus("generating", 0, 1);
    }

    /**
     * Generating takes time: each read of the status finds one more page written, and the CSV
     * with the last one.
     */
    private synchronized void generateNextPage() throws IOException {
        if (reportName == null) {
            return;
        }
        if (pagesWritten < testNames.size()) {
            writePage(pagesWritten);
            pagesWritten++;
        }
        if (pagesWritten == testNames.size()) {
            StringBuilder csv = new StringBuilder("Test,Result\n");
            for (int i = 0; i < testNames.size(); i++) {
                csv.append(testNames.get(i)).append(',').append(testResults.get(i) ? "PASS" : "FAIL").append('\n');
            }
            Files.write(new File(reports, reportName + ".csv").toPath(), csv.toString().getBytes(StandardCharsets.UTF_8));
            writeStatus("finished", pagesWritten, 1);
            reportName = null;
        } else {
            writeStatus("generating", pagesWritten, 1);
        }
    }

    private void writePage(int index) throws IOException {
        File page = new File(reports, String.format(Locale.UK, "%s_page%04d.pdf", reportName, index + 1));
        try (OutputStream out = new FileOutputStream(page)) {
            Document document = new Document();
            PdfWriter.getInstance(document, out);
            document.open();
            document.add(new Paragraph(testNames.get(index) + ": " + (testResults.get(index) ? "PASS" : "FAIL")));
            document.close();
        }
    }

    private void writeStatus(String generator, int pagesComplete, int csvTotal) throws IOException {
        String status = "stateGenerator=" + generator + "\nstateInstrument=idle\n"
                + "pagePdfTotal=" + testNames.size() + "\npageCsvTotal=" + csvTotal
                + "\npagePdfComplete=" + pagesComplete + "\n";
        File temp = new File(reports, Device.FTP_FILE_STATUS + ".tmp");
        Files.write(temp.toPath(), status.getBytes(StandardCharsets.UTF_8));
        Files.move(temp.toPath(), new File(reports, Device.FTP_FILE_STATUS).toPath(), StandardCopyOption.REPLACE_EXISTING);
    }

    /**
     * The tester's side of the report exchange, run by the FTP server on the app's commands.
     */
    private class ReportGenerator extends DefaultFtplet {
        @Override
        public FtpletResult onUploadEnd(FtpSession session, FtpRequest request) throws FtpException, IOException {
            if (request.getArgument().endsWith(Device.FTP_FILE_REQUEST)) {
                startReport(new File(reports, Device.FTP_FILE_REQUEST));
            }
            return super.onUploadEnd(session, request);
        }

        @Override
        public FtpletResult onDownloadStart(FtpSession session, FtpRequest request) throws FtpException, IOException {
            if (request.getArgument().endsWith(Device.FTP_FILE_STATUS)) {
                generateNextPage();
            }
            return super.onDownloadStart(session, request);
        }
    }

    public static void main(String[] args) throws Exception {
        Device.Type type = args.length > 1 ? Device.Type.valueOf(args[1]) : Device.Type.SignalTEK_II;
        new Tester(new File(args[0]), type);
        System.out.println("Tester stand-in (" + type.getProductName() + ") serving " + args[0] + " on 127.0.0.1:" + FTP_PORT);
    }
}
