/*
 * Connects FoundDeviceViewHolder's three view fields to views in its row layout and clears them
 * again. ButterKnife.bind in DeviceViewHolder finds this class by the holder's class name.
 */
package com.cyretor.device.list.viewholder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.cyretor.R;

public class FoundDeviceViewHolder_ViewBinding implements Unbinder {
  private FoundDeviceViewHolder target;

  @UiThread
  public FoundDeviceViewHolder_ViewBinding(FoundDeviceViewHolder target, View source) {
    this.target = target;

    // Each lookup throws if the id is missing or the view has another type, and the message names
    // the field.
    target.deviceId = Utils.findRequiredViewAsType(source, R.id.device_list_tester_id, "field 'deviceId'", TextView.class);
    target.deviceType = Utils.findRequiredViewAsType(source, R.id.device_list_tester_type, "field 'deviceType'", TextView.class);
    target.deviceIcon = Utils.findRequiredViewAsType(source, R.id.device_list_tester_icon, "field 'deviceIcon'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    FoundDeviceViewHolder target = this.target;
    // target is nulled on the first call, so a second unbind throws instead of clearing again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.deviceId = null;
    target.deviceType = null;
    target.deviceIcon = null;
  }
}
