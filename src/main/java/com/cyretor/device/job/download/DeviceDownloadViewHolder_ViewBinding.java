/*
 * Connects a DeviceDownloadViewHolder to its four text views by id and releases them on unbind.
 * unbind keeps a local copy of the holder, clears the stored reference, then nulls each field. A
 * second call sees the cleared reference and throws IllegalStateException.
 */
package com.cyretor.device.job.download;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.cyretor.R;

public class DeviceDownloadViewHolder_ViewBinding implements Unbinder {
  private DeviceDownloadViewHolder target;

  public DeviceDownloadViewHolder_ViewBinding(DeviceDownloadViewHolder target, View source) {
    this.target = target;

    // Each required lookup throws, naming the field, when the inflated layout lacks the id or
    // holds a view that is not a TextView.
    target.deviceDownloadName = Utils.findRequiredViewAsType(source, R.id.device_download_name, "field 'deviceDownloadName'", TextView.class);
    target.deviceDownloadDate = Utils.findRequiredViewAsType(source, R.id.device_download_date, "field 'deviceDownloadDate'", TextView.class);
    target.deviceDownloadTime = Utils.findRequiredViewAsType(source, R.id.device_download_time, "field 'deviceDownloadTime'", TextView.class);
    target.deviceDownloadParts = Utils.findRequiredViewAsType(source, R.id.device_download_parts, "field 'deviceDownloadParts'", TextView.class);
  }

  @Override
  public void unbind() {
    DeviceDownloadViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.deviceDownloadName = null;
    target.deviceDownloadDate = null;
    target.deviceDownloadTime = null;
    target.deviceDownloadParts = null;
  }
}
