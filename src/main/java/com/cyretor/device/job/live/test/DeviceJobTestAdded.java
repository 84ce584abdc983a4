/*
 * Event carrying a job test that was newly inserted into a job's test list, together with the list
 * position where it goes.
 */
package com.cyretor.device.job.live.test;

import com.cyretor.device.job.live.DeviceJob;

public class DeviceJobTestAdded extends DeviceJobTestEvent {

    private final int index;

    public DeviceJobTestAdded(DeviceJob deviceJob, DeviceJobTest deviceJobTest, int index) {
        super(deviceJob, deviceJobTest);
        this.index = index;
    }

    public int getIndex() {
        return index;
    }
}
