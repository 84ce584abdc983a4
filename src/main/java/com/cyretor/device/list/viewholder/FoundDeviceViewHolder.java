/*
 * Row for a found device, showing its readable id, type name and small type icon from the
 * device_list_found_item layout.
 */
package com.cyretor.device.list.viewholder;

import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;

import com.cyretor.R;

public class FoundDeviceViewHolder extends DeviceViewHolder {

  @BindView(R.id.device_list_tester_id)
  TextView deviceId;

  @BindView(R.id.device_list_tester_type)
  TextView deviceType;

  @BindView(R.id.device_list_tester_icon)
  ImageView deviceIcon;

  public FoundDeviceViewHolder(ViewGroup parent) {
    super(parent, R.layout.device_list_found_item);
  }

  @Override
  protected void updateUIForDevice() {
    // The bound views were filled by ButterKnife.bind in the base constructor, before any
    // setDevice call reaches here.
    this.deviceId.setText(device.getReadableId());
    this.deviceType.setText(device.getDeviceType().getStringId());
    this.deviceIcon.setImageResource(device.getDeviceType().getSmallIconId());
  }

}
