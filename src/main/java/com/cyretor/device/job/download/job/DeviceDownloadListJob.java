/*
 * Builds the device's download list from its data folder and posts it as one DeviceDownloadListed
 * event. Each entry inside each subfolder is loaded as a DeviceDownload. An entry whose
 * constructor or loadInfo throws is logged and skipped. Both loops walk their arrays from last to
 * first, so the list comes out in reverse listing order. An error thrown outside those per-entry
 * guards reaches onError, which posts a DeviceDownloadListError.
 */
package com.cyretor.device.job.download.job;

import android.util.Log;

import com.cyretor.app.job.SingleErrorJob;
import com.cyretor.device.Device;
import com.cyretor.device.DeviceError;
import com.cyretor.device.job.download.DeviceDownload;
import com.cyretor.device.job.download.DeviceDownloadsUpdated;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class DeviceDownloadListJob extends SingleErrorJob {

	private static final String TAG = "DeviceDownloadListJob";

	private Device device;
	
	public DeviceDownloadListJob(Device device) {
		this.device = device;
	}

	@Override
	public void onRun() throws Throwable {
		File basePath = device.getDataDirectory();
		
		File[] downloadDirs = basePath.listFiles();
		
		if (downloadDirs != null && downloadDirs.length > 0) {
			List<DeviceDownload> downloads = new LinkedList<>();
			for (int dd = downloadDirs.length - 1; dd >= 0; dd --) {
				File downloadDir = downloadDirs[dd];
				
				File[] files = downloadDir.listFiles();
				
				if (files != null && files.length > 0) {
					for (int f = files.length - 1; f >= 0; f--) {
						File file = files[f];
						
						try {
							DeviceDownload download = new DeviceDownload(file);
							download.loadInfo();
							
							downloads.add(download);
						} catch (Exception e) {
							Log.d(TAG, "Error loading download: " + file.getName(), e);
						}
					}
				} 
			}
			
			// Posted even when every entry failed to load, so listeners get an empty list rather
			// than no event.
			eventBus.post(new DeviceDownloadListed(device, downloads));
		} else {
			List<DeviceDownload> downloads = new ArrayList<>(0);
			eventBus.post(new DeviceDownloadListed(device, downloads));
		}
	}

	@Override
	protected void onError(Throwable error) {
		eventBus.post(new DeviceDownloadListError(error));
	}

	public class DeviceDownloadListError extends DeviceError {
		public DeviceDownloadListError(Throwable cause) {
			super(cause);
		}
	}

	public static class DeviceDownloadListed extends DeviceDownloadsUpdated {
		public DeviceDownloadListed(Device device, List<DeviceDownload> deviceDownloads) {
			super(device, deviceDownloads);
		}
	}

}
