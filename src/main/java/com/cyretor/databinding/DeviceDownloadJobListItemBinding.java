/*
 * Binds a download job list row: a LinearLayout root with name and parts TextViews, both required.
 * Rows are built by an inflate overload, which passes the new root to bind. bind returns a binding
 * only when both children are found and otherwise throws naming the first missing id.
 */
package com.cyretor.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.cyretor.R;

public final class DeviceDownloadJobListItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView deviceDownloadJobName;

  @NonNull
  public final TextView deviceDownloadJobParts;

  private DeviceDownloadJobListItemBinding(@NonNull LinearLayout rootView,
      @NonNull TextView deviceDownloadJobName, @NonNull TextView deviceDownloadJobParts) {
    this.rootView = rootView;
    this.deviceDownloadJobName = deviceDownloadJobName;
    this.deviceDownloadJobParts = deviceDownloadJobParts;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DeviceDownloadJobListItemBinding inflate(@NonNull LayoutInflater inflater) {
    // Equivalent to inflate(inflater, null, false): a detached row with no parent layout params
    // applied.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DeviceDownloadJobListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.device_download_job_list_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DeviceDownloadJobListItemBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id for the error below.
    int id;
    missingId: {
      // Name is checked before parts, so if both are missing only device_download_job_name appears
      // in the error.
      TextView deviceDownloadJobName = ViewBindings.findChildViewById(rootView, R.id.device_download_job_name);
      if (deviceDownloadJobName == null) {
        id = R.id.device_download_job_name;
        break missingId;
      }

      TextView deviceDownloadJobParts = ViewBindings.findChildViewById(rootView, R.id.device_download_job_parts);
      if (deviceDownloadJobParts == null) {
        id = R.id.device_download_job_parts;
        break missingId;
      }

      // Unlike the file row binding, no field aliases the root here; callers reach it only through
      // getRoot.
      return new DeviceDownloadJobListItemBinding((LinearLayout) rootView, deviceDownloadJobName,
          deviceDownloadJobParts);
    }
    // The message joins the prefix and the full resource name, ending in
    // id/device_download_job_parts when that child is absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
