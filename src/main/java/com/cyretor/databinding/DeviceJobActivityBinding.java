/*
 * Binds the device job screen's views, which are inflated straight into a caller's container
 * rather than under a root of their own. inflate always attaches the layout's contents to the
 * parent and then binds the parent, so getRoot returns that container. bind finds the downloading
 * panel with its two TextViews, the TabLayout and the ViewPager by id, and throws a
 * NullPointerException naming the first one absent.
 */
package com.cyretor.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.cyretor.R;

public final class DeviceJobActivityBinding implements ViewBinding {
  /**
   * Typed as plain View because it is the caller's container, whose class the binding does not
   * fix.
   */
  @NonNull
  private final View rootView;

  @NonNull
  public final LinearLayout deviceJobDownloading;

  @NonNull
  public final TextView deviceJobDownloadingInfo;

  @NonNull
  public final TextView deviceJobDownloadingProgress;

  @NonNull
  public final TabLayout deviceJobTabLayout;

  @NonNull
  public final ViewPager deviceJobViewpager;

  private DeviceJobActivityBinding(@NonNull View rootView,
      @NonNull LinearLayout deviceJobDownloading,
      @NonNull TextView deviceJobDownloadingInfo,
      @NonNull TextView deviceJobDownloadingProgress,
      @NonNull TabLayout deviceJobTabLayout,
      @NonNull ViewPager deviceJobViewpager) {
    this.rootView = rootView;
    this.deviceJobDownloading = deviceJobDownloading;
    this.deviceJobDownloadingInfo = deviceJobDownloadingInfo;
    this.deviceJobDownloadingProgress = deviceJobDownloadingProgress;
    this.deviceJobTabLayout = deviceJobTabLayout;
    this.deviceJobViewpager = deviceJobViewpager;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  /**
   * There is no parentless overload and no attach flag; the inflated views exist only inside the
   * given parent.
   */
  @NonNull
  public static DeviceJobActivityBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // A null parent fails here with a NullPointerException whose message is "parent", before any
    // inflation.
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    // Inflating with a parent and no flag attaches, so the layout's views become children of
    // parent.
    inflater.inflate(R.layout.device_job_activity, parent);
    // The parent is bound, not the inflated result, so the lookups search the parent; views
    // already in it with the same ids could be found first.
    return bind(parent);
  }

  @NonNull
  public static DeviceJobActivityBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id for the error below.
    int id;
    missingId: {
      LinearLayout deviceJobDownloading = ViewBindings.findChildViewById(rootView, R.id.device_job_downloading);
      if (deviceJobDownloading == null) {
        id = R.id.device_job_downloading;
        break missingId;
      }

      TextView deviceJobDownloadingInfo = ViewBindings.findChildViewById(rootView, R.id.device_job_downloading_info);
      if (deviceJobDownloadingInfo == null) {
        id = R.id.device_job_downloading_info;
        break missingId;
      }

      TextView deviceJobDownloadingProgress = ViewBindings.findChildViewById(rootView, R.id.device_job_downloading_progress);
      if (deviceJobDownloadingProgress == null) {
        id = R.id.device_job_downloading_progress;
        break missingId;
      }

      TabLayout deviceJobTabLayout = ViewBindings.findChildViewById(rootView, R.id.device_job_tab_layout);
      if (deviceJobTabLayout == null) {
        id = R.id.device_job_tab_layout;
        break missingId;
      }

      ViewPager deviceJobViewpager = ViewBindings.findChildViewById(rootView, R.id.device_job_viewpager);
      if (deviceJobViewpager == null) {
        id = R.id.device_job_viewpager;
        break missingId;
      }

      // No cast is needed here, since the root is kept as a View whatever its class.
      return new DeviceJobActivityBinding(rootView, deviceJobDownloading, deviceJobDownloadingInfo,
          deviceJobDownloadingProgress, deviceJobTabLayout, deviceJobViewpager);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
