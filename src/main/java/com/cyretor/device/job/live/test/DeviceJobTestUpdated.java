/*
 * Event marking that the job test at a given list position has changed, so its row should be
 * redrawn.
 */
package com.cyretor.device.job.live.test;

import com.cyretor.device.job.live.DeviceJob;

public class DeviceJobTestUpdated extends DeviceJobTestEvent {

    private final int index;

    public DeviceJobTestUpdated(DeviceJob deviceJob, DeviceJobTest deviceJobTest, int index) {
        super(deviceJob, deviceJobTest);
        this.index = index;
    }

    public int getIndex() {
        return index;
    }
}
