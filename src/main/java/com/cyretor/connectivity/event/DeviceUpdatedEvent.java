package com.cyretor.connectivity.event;

import com.cyretor.connectivity.ConnectionStatus;
import com.cyretor.device.Device;
import com.cyretor.device.DeviceEvent;

/**
 * Raised when a listed device is updated. Unlike the status-change event, it carries only the
 * current status and index, with no previous values.
 */
public class DeviceUpdatedEvent extends DeviceEvent {
	private final ConnectionStatus status;
	private final int index;

	/**
	 * Constructor for an event when a device is updated on the list.
	 *
	 * @param device the device that was updated
	 * @param status the new status of the connection
	 * @param index  the index of the updated device
	 */
	public DeviceUpdatedEvent(Device device, ConnectionStatus status, int index) {
		super(device);

		this.status = status;
		this.index = index;
	}

	public ConnectionStatus getConnectionStatus() {
		return status;
	}

	public int getIndex() {
		return index;
	}
}
