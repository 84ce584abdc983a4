/*
 * A DeviceEvent carrying the selected device, with nothing added.
 */
package com.cyretor.device.list;

import com.cyretor.device.Device;
import com.cyretor.device.DeviceEvent;

public class DeviceSelectedEvent extends DeviceEvent {

    public DeviceSelectedEvent(Device device) {
        super(device);
    }

}
