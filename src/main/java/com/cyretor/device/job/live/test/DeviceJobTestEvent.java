/*
 * Common base for the test-list events: it pairs the job with the affected test, so subclasses
 * only add position data such as an index into the displayed list.
 */
package com.cyretor.device.job.live.test;

import com.cyretor.device.job.live.DeviceJob;

public abstract class DeviceJobTestEvent {

    protected final DeviceJob deviceJob;
    protected final DeviceJobTest deviceJobTest;

    protected DeviceJobTestEvent(DeviceJob deviceJob, DeviceJobTest deviceJobTest) {
        this.deviceJob = deviceJob;
        this.deviceJobTest = deviceJobTest;
    }

    public DeviceJob getDeviceJob() {
        return deviceJob;
    }

    public DeviceJobTest getDeviceJobTest() {
        return deviceJobTest;
    }
}
