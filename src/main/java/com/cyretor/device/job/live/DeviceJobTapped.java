/*
 * Event posted when a job row is tapped outside selection mode, carrying that job.
 */
package com.cyretor.device.job.live;

public class DeviceJobTapped {
    protected final DeviceJob deviceJob;

    public DeviceJobTapped(DeviceJob deviceJob) {
        this.deviceJob = deviceJob;
    }

    public DeviceJob getDeviceJob() {
        return deviceJob;
    }
}
