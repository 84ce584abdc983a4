/*
 * Event pairing a device with its list of downloads. The constructor stores the list reference as
 * given, so later changes to that list show through the getter.
 */
package com.cyretor.device.job.download;

import com.cyretor.device.Device;

import java.util.List;

public class DeviceDownloadsUpdated {

    private final Device device;
    private final List<DeviceDownload> deviceDownloads;


    public DeviceDownloadsUpdated(Device device, List<DeviceDownload> deviceDownloads) {
        this.device = device;
        this.deviceDownloads = deviceDownloads;
    }

    public Device getDevice() {
        return device;
    }

    public List<DeviceDownload> getDeviceDownloads() {
        return deviceDownloads;
    }
}
