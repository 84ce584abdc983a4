/*
 * Event carrying the downloaded file whose row was tapped outside selection mode, posted on the
 * EventBus.
 */
package com.cyretor.device.job.download;

import java.io.File;

public class DeviceFileTapped {
    protected final File deviceDownloadFile;

    public DeviceFileTapped(File deviceDownloadFile) {
        this.deviceDownloadFile = deviceDownloadFile;
    }

    public File getDeviceDownloadFile() {
        return deviceDownloadFile;
    }
}
