/*
 * Heading row with fixed layout content; it shows no device data and overrides the base click so
 * taps post nothing.
 */
package com.cyretor.device.list.viewholder;

import android.view.View;
import android.view.ViewGroup;

import com.cyretor.R;

public class SetupDeviceHeadingViewHolder extends DeviceViewHolder {

  public SetupDeviceHeadingViewHolder(ViewGroup parent) {
    super(parent, R.layout.device_list_setup_heading);
  }

  @Override
  protected void updateUIForDevice() {
    // None required
  }

  @Override
  public void onClick(View view) {
    // None required
  }
}
