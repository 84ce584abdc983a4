package com.cyretor.connectivity.event;

import com.cyretor.connectivity.ConnectionStatus;
import com.cyretor.device.Device;
import com.cyretor.device.DeviceEvent;

/**
 * Raised after a device leaves the list. index is where it sat before removal, so it may not point
 * at it in the current list.
 */
public class DeviceRemovedEvent extends DeviceEvent {
	private final ConnectionStatus status;
	private final int index;

	/**
	 * Constructor for an event when a device is removed from the list.
	 *
	 * @param device the device that was removed
	 * @param status the new status of the connection
	 * @param index  the old index of the newly removed device
	 */
	public DeviceRemovedEvent(Device device, ConnectionStatus status, int index) {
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
