/*
 * Binds DeviceListFragment's empty-state layout and RecyclerView onto its fields after the
 * superclass binds its own, and clears them on unbind. A second unbind throws
 * IllegalStateException because target is already null.
 */
package com.cyretor.device.list;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.internal.Utils;

import com.cyretor.R;
import com.cyretor.app.MultiSelectListFragment_ViewBinding;

public class DeviceListFragment_ViewBinding extends MultiSelectListFragment_ViewBinding {
  private DeviceListFragment target;

  @UiThread
  public DeviceListFragment_ViewBinding(DeviceListFragment target, View source) {
    super(target, source);

    this.target = target;

    // findRequiredViewAsType throws if the id is absent from the layout or the view has another
    // type.
    target.deviceListEmptyLayout = Utils.findRequiredViewAsType(source, R.id.device_list_empty, "field 'deviceListEmptyLayout'", ViewGroup.class);
    target.multiSelectList = Utils.findRequiredViewAsType(source, R.id.multi_select_list_view, "field 'multiSelectList'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    DeviceListFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.deviceListEmptyLayout = null;
    target.multiSelectList = null;

    // This class's fields are cleared before the superclass unbinds its own.
    super.unbind();
  }
}
