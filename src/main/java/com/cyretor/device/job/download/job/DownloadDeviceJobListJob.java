/*
 * Over an open FTP connection, lists the directories in the device's job folder and builds one
 * DeviceJob per name, then posts them all in a single DeviceJobListDownloaded event. For LanTEK
 * devices a job carries only its name, with an empty company and zero counts. For other device
 * types the job's XML file is downloaded and parsed for the company and the test counts. A failure
 * while listing reaches onError, which posts a DeviceJobListError.
 */
package com.cyretor.device.job.download.job;

import android.text.TextUtils;
import android.util.Log;
import android.util.Xml;

import com.cyretor.app.FTP;
import com.cyretor.device.Device;
import com.cyretor.device.DeviceError;
import com.cyretor.device.DeviceFtpJob;
import com.cyretor.device.job.live.DeviceJob;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class DownloadDeviceJobListJob extends DeviceFtpJob {

	private static final String TAG = "DownloadDeviceJobList";

	private static final String TEST_JOB_PREFIX = "TESTING";

	public static class DeviceJobListDownloaded {
		private final Device device;
		private final List<DeviceJob> deviceJobs;

		public DeviceJobListDownloaded(Device device, List<DeviceJob> deviceJobs) {
			this.device = device;
			this.deviceJobs = deviceJobs;
		}

		public Device getDevice() {
			return device;
		}

		public List<DeviceJob> getDeviceJobs() {
			return deviceJobs;
		}
	}

	public class DeviceJobListError extends DeviceError {
		public DeviceJobListError(Throwable cause) {
			super(cause);
		}
	}

	public DownloadDeviceJobListJob(Device device) {
		super(device);
	}

	@Override
	protected void runFtp(FTPClient client) throws Throwable {
		List<String> jobNames = getJobNames(client);

		List<DeviceJob> deviceJobs = new ArrayList<>(jobNames.size());

		for (String jobName : jobNames) {
			DeviceJob deviceJob = device.getDeviceType() == Device.Type.LanTEK ? getLantekJob(jobName) : getJobInfo(client, jobName);

			if (deviceJob != null) {
				deviceJobs.add(deviceJob);
			}
		}

		eventBus.post(new DeviceJobListDownloaded(device, deviceJobs));
	}

	private DeviceJob getLantekJob(String jobName) throws IOException, XmlPullParserException {
		String company = "";
		int testTotal = 0;
		int testPassed = 0;

		return new DeviceJob(jobName, company, testTotal, testPassed);
	}

	/**
	 * Reads "<jobName>.xml" from the job folder. Any exception while downloading or parsing is
	 * logged and leaves the defaults, an empty company and zero counts, so every name still yields
	 * a job. The finally block closes the stream and then calls FTP.completeDownloadFileStream,
	 * even after a failure.
	 */
	private DeviceJob getJobInfo(FTPClient client, String jobName) throws IOException, XmlPullParserException {
		String company = "";
		int testTotal = 0;
		int testPassed = 0;

		InputStream inStream = null;
		try {
			try {
				inStream = FTP.downloadFileStream(client, Device.FTP_DIR_JOB, jobName + ".xml");

				XmlPullParser parser = Xml.newPullParser();
				parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);

				parser.setInput(inStream, null);
				// Moves to the root start tag. The loop below ends at the first end tag of any
				// element, so jobCfg is found only when its start tag comes before any element
				// closes, for example as the root's first child.
				parser.nextTag();

				String testTotalStr = "";
				String testPassedStr = "";

				while (parser.next() != XmlPullParser.END_TAG) {
					if (parser.getEventType() != XmlPullParser.START_TAG) {
						continue;
					}

					String name = parser.getName();

					if (name.equals("jobCfg")) {
						// A missing attribute comes back as null. For the counts, parseInt then
						// falls back to 0, while the company stays null.
						company = parser.getAttributeValue("", "jobCompany");
						testTotalStr = parser.getAttributeValue("", "jobTestTotal");
						testPassedStr = parser.getAttributeValue("", "jobTestPassed");
					}
				}

				testTotal = parseInt(testTotalStr, 0);
				testPassed = parseInt(testPassedStr, 0);
			} catch (Exception e) {
				Log.e(TAG, "Error reading job information for: " + jobName);
			}
		} finally {
			if (inStream != null) {
				try {
					inStream.close();
				} catch (IOException e) {
				}
			}

			FTP.completeDownloadFileStream(client);
		}

		return new DeviceJob(jobName, company, testTotal, testPassed);
	}

	/**
	 * Returns def when s is null, empty or not a plain decimal int; for example, "12" gives 12,
	 * while "" or "1.5" give 0.
	 */
	private int parseInt(String s, int def) {
		int i = def;

		try {
			i = Integer.parseInt(s);
		} catch (NumberFormatException e) {
		}

		return i;
	}

	private List<String> getJobNames(FTPClient client) throws IOException {
		// Takes directory entries only, and drops empty names. A null listing gives an empty list.
		FTPFile[] ftpFiles = client.listDirectories(Device.FTP_DIR_JOB);
		
		List<String> jobNames = new ArrayList<>(ftpFiles == null ? 0 : ftpFiles.length);

		if (ftpFiles != null) {
			for (FTPFile ftpFile : ftpFiles) {
				String name = ftpFile.getName();

				if (!TextUtils.isEmpty(name)) {
					jobNames.add(name);
				}
			}
		}

		return jobNames;
	}

	@Override
	protected void onError(Throwable error) {
		eventBus.post(new DeviceJobListError(error));
	}

	@Override
	protected void afterFtp() throws Throwable {

	}

}
