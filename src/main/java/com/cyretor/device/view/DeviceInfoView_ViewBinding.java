/*
 * Connects DeviceInfoView's five view fields to views found under it and clears them again.
 * ButterKnife.bind(this) in DeviceInfoView finds this class by name and uses the view itself as
 * the search root.
 */
package com.cyretor.device.view;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.cyretor.R;

public class DeviceInfoView_ViewBinding implements Unbinder {
  private DeviceInfoView target;

  @UiThread
  public DeviceInfoView_ViewBinding(DeviceInfoView target) {
    // The view is both the target and the root searched for its children.
    this(target, target);
  }

  @UiThread
  public DeviceInfoView_ViewBinding(DeviceInfoView target, View source) {
    this.target = target;

    // Each lookup throws if the id is missing under source or the view has another type, and the
    // message names the field.
    target.deviceView = Utils.findRequiredViewAsType(source, R.id.device_view, "field 'deviceView'", RelativeLayout.class);
    target.deviceId = Utils.findRequiredViewAsType(source, R.id.device_list_tester_id, "field 'deviceId'", TextView.class);
    target.deviceType = Utils.findRequiredViewAsType(source, R.id.device_list_tester_type, "field 'deviceType'", TextView.class);
    target.deviceIcon = Utils.findRequiredViewAsType(source, R.id.device_list_tester_icon, "field 'deviceIcon'", ImageView.class);
    target.deviceConnection = Utils.findRequiredViewAsType(source, R.id.device_list_tester_connection, "field 'deviceConnection'", Button.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    DeviceInfoView target = this.target;
    // target is cleared first, so a second unbind throws instead of clearing again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.deviceView = null;
    target.deviceId = null;
    target.deviceType = null;
    target.deviceIcon = null;
    target.deviceConnection = null;
  }
}
