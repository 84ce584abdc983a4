/*
 * Base class for events about one Device, which is fixed when the event is built.
 */
package com.cyretor.device;

public abstract class DeviceEvent {
    protected final Device device;

    protected DeviceEvent(Device device) {
        this.device = device;
    }

    public Device getDevice() {
        return device;
    }

}
