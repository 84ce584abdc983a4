/*
 * Event carrying the download whose row was tapped outside selection mode, posted on the EventBus.
 */
package com.cyretor.device.job.download;

public class DeviceDownloadTapped {
    protected final DeviceDownload deviceDownload;


    public DeviceDownloadTapped(DeviceDownload deviceDownload) {
        this.deviceDownload = deviceDownload;
    }

    public DeviceDownload getDeviceDownload() {
        return deviceDownload;
    }
}
