package com.cyretor.connectivity.event;

import com.cyretor.connectivity.ConnectionStatus;
import com.cyretor.device.Device;
import com.cyretor.device.DeviceEvent;

/**
 * Raised after a device joins the list. index is its position once added, and status is the
 * connection status it was added with.
 */
public class DeviceAddedEvent extends DeviceEvent {
	private final ConnectionStatus status;
	private final int index;

	/**
	 * Constructor for an event when a device is added to the list.
	 *
	 * @param device the device that was added
	 * @param status the new status of the connection
	 * @param index  the index of the newly added device
	 */
	public DeviceAddedEvent(Device device, ConnectionStatus status, int index) {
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
