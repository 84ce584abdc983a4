package com.cyretor.connectivity.event;

import com.cyretor.connectivity.ConnectionStatus;
import com.cyretor.device.Device;
import com.cyretor.device.DeviceEvent;

/**
 * Carries values from before and after the change. A status change can move the device, so index
 * and oldIndex may differ. oldIndex refers to the list before the move.
 */
public class DeviceStatusChangedEvent extends DeviceEvent {
	private final ConnectionStatus status;
	private final int index;
	private final ConnectionStatus oldStatus;
	private final int oldIndex;

	/**
	 * Constructor for an event when a device's connectivity status has changed.
	 *
	 * @param device    the device that was changed
	 * @param status    the new status of the connection
	 * @param index     the new index of the device
	 * @param oldStatus the old status of the connection
	 * @param oldIndex  the old index of the device
	 */
	public DeviceStatusChangedEvent(Device device, ConnectionStatus status, int index, ConnectionStatus oldStatus, int oldIndex) {
		super(device);

		this.status = status;
		this.index = index;
		this.oldStatus = oldStatus;
		this.oldIndex = oldIndex;
	}

	public ConnectionStatus getConnectionStatus() {
		return status;
	}

	public int getIndex() {
		return index;
	}

	public ConnectionStatus getOldStatus() {
		return oldStatus;
	}

	public int getOldIndex() {
		return oldIndex;
	}
}
