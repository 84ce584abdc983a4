/*
 * Event posted by DeviceInfoView's button to ask that a connected device be disconnected.
 */
package com.cyretor.device.view;

import com.cyretor.device.Device;
import com.cyretor.device.DeviceEvent;

public class DisconnectFromDeviceEvent extends DeviceEvent {

  public DisconnectFromDeviceEvent(Device device) {

    super(device);
  }

}
