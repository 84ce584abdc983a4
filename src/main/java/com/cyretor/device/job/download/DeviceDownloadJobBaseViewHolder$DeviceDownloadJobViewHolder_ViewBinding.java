/*
 * Fills the job-row holder's name and parts text fields from an inflated view, and unbind clears
 * them again. The holder reference is dropped before its fields are nulled, so a second unbind
 * call finds null and throws instead of repeating the work.
 */
package com.cyretor.device.job.download;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.cyretor.R;

public class DeviceDownloadJobBaseViewHolder$DeviceDownloadJobViewHolder_ViewBinding implements Unbinder {
  private DeviceDownloadJobBaseViewHolder.DeviceDownloadJobViewHolder target;

  public DeviceDownloadJobBaseViewHolder$DeviceDownloadJobViewHolder_ViewBinding(DeviceDownloadJobBaseViewHolder.DeviceDownloadJobViewHolder target,
      View source) {
    this.target = target;

    // Each lookup throws, naming the field, when the id is absent or the view is not a TextView.
    target.deviceDownloadJobName = Utils.findRequiredViewAsType(source, R.id.device_download_job_name, "field 'deviceDownloadJobName'", TextView.class);
    target.deviceDownloadJobParts = Utils.findRequiredViewAsType(source, R.id.device_download_job_parts, "field 'deviceDownloadJobParts'", TextView.class);
  }

  @Override
  public void unbind() {
    DeviceDownloadJobBaseViewHolder.DeviceDownloadJobViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.deviceDownloadJobName = null;
    target.deviceDownloadJobParts = null;
  }
}
