/*
 * Looks up five views of the activity's layout by id and stores them in its fields, then sets them
 * back to null on unbind. findRequiredViewAsType throws when a view is missing or has the wrong
 * type, so the layout must contain all five ids with matching view types.
 */
package com.cyretor.device.job;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.material.tabs.TabLayout;
import com.cyretor.R;

public class DeviceJobActivity_ViewBinding implements Unbinder {
  private DeviceJobActivity target;

  public DeviceJobActivity_ViewBinding(DeviceJobActivity target) {
    // With no source view given, views are searched from the window's decor view, so the content
    // view must already be set.
    this(target, target.getWindow().getDecorView());
  }

  public DeviceJobActivity_ViewBinding(DeviceJobActivity target, View source) {
    this.target = target;

    target.tabLayout = Utils.findRequiredViewAsType(source, R.id.device_job_tab_layout, "field 'tabLayout'", TabLayout.class);
    target.viewPager = Utils.findRequiredViewAsType(source, R.id.device_job_viewpager, "field 'viewPager'", ViewPager.class);
    target.downloadingViews = Utils.findRequiredViewAsType(source, R.id.device_job_downloading, "field 'downloadingViews'", ViewGroup.class);
    target.downloadingInfo = Utils.findRequiredViewAsType(source, R.id.device_job_downloading_info, "field 'downloadingInfo'", TextView.class);
    target.downloadingProgress = Utils.findRequiredViewAsType(source, R.id.device_job_downloading_progress, "field 'downloadingProgress'", TextView.class);
  }

  @Override
  public void unbind() {
    DeviceJobActivity target = this.target;
    // A null target marks the bindings as cleared, so a second unbind throws instead of clearing
    // again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tabLayout = null;
    target.viewPager = null;
    target.downloadingViews = null;
    target.downloadingInfo = null;
    target.downloadingProgress = null;
  }
}
