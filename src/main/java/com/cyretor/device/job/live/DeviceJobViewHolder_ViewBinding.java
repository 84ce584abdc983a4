/*
 * ButterKnife binding for DeviceJobViewHolder. The constructor looks up the four TextViews by id
 * in the row view and assigns them to the holder's fields, failing if any is missing or of another
 * type; unbind() nulls them again.
 */
package com.cyretor.device.job.live;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.cyretor.R;

public class DeviceJobViewHolder_ViewBinding implements Unbinder {
  private DeviceJobViewHolder target;

  public DeviceJobViewHolder_ViewBinding(DeviceJobViewHolder target, View source) {
    this.target = target;

    target.deviceJobId = Utils.findRequiredViewAsType(source, R.id.device_job_id, "field 'deviceJobId'", TextView.class);
    target.deviceJobCompany = Utils.findRequiredViewAsType(source, R.id.device_job_company, "field 'deviceJobCompany'", TextView.class);
    target.deviceJobNumTests = Utils.findRequiredViewAsType(source, R.id.device_job_num_tests, "field 'deviceJobNumTests'", TextView.class);
    target.deviceJobNumTestsPassed = Utils.findRequiredViewAsType(source, R.id.device_job_num_tests_passed, "field 'deviceJobNumTestsPassed'", TextView.class);
  }

  @Override
  public void unbind() {
    DeviceJobViewHolder target = this.target;
    // A second unbind() throws, because target is cleared on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.deviceJobId = null;
    target.deviceJobCompany = null;
    target.deviceJobNumTests = null;
    target.deviceJobNumTestsPassed = null;
  }
}
