/*
 * Fills the file-row holder's two text fields from an inflated row view, and clears them again on
 * unbind. The constructor finds each view by id and assigns it to the holder. unbind forgets the
 * holder before nulling its fields, so it can run only once per binding.
 */
package com.cyretor.device.job.download;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.cyretor.R;

public class DeviceDownloadJobBaseViewHolder$DeviceDownloadJobFileViewHolder_ViewBinding implements Unbinder {
  private DeviceDownloadJobBaseViewHolder.DeviceDownloadJobFileViewHolder target;

  public DeviceDownloadJobBaseViewHolder$DeviceDownloadJobFileViewHolder_ViewBinding(DeviceDownloadJobBaseViewHolder.DeviceDownloadJobFileViewHolder target,
      View source) {
    this.target = target;

    // Each lookup throws, naming the field, if the layout lacks this id or the view there is not a
    // TextView.
    target.deviceDownloadJobFileName = Utils.findRequiredViewAsType(source, R.id.device_download_job_file_name, "field 'deviceDownloadJobFileName'", TextView.class);
    target.deviceDownloadJobFileSize = Utils.findRequiredViewAsType(source, R.id.device_download_job_file_size, "field 'deviceDownloadJobFileSize'", TextView.class);
  }

  @Override
  public void unbind() {
    DeviceDownloadJobBaseViewHolder.DeviceDownloadJobFileViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.deviceDownloadJobFileName = null;
    target.deviceDownloadJobFileSize = null;
  }
}
