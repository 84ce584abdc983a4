/*
 * Event posted by DeviceInfoView's button to ask for a connection to an in-range device.
 */
package com.cyretor.device.view;

import com.cyretor.device.Device;
import com.cyretor.device.DeviceEvent;

public class ConnectToDeviceEvent extends DeviceEvent {

  public ConnectToDeviceEvent(Device device) {
    super(device);
  }

}
