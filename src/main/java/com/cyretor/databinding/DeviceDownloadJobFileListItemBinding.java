/*
 * Binds one row of a file list: a LinearLayout root with name and size TextViews. The inflate
 * overloads create the row, optionally add it to a parent, and pass it to bind. bind finds the two
 * text children by id and exposes the root a second time as rootLayout.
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

public final class DeviceDownloadJobFileListItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView deviceDownloadJobFileName;

  @NonNull
  public final TextView deviceDownloadJobFileSize;

  /**
   * The same object as rootView, since bind sets it from the root rather than from a child lookup.
   * It is public, whereas rootView is reached only through getRoot.
   */
  @NonNull
  public final LinearLayout rootLayout;

  private DeviceDownloadJobFileListItemBinding(@NonNull LinearLayout rootView,
      @NonNull TextView deviceDownloadJobFileName, @NonNull TextView deviceDownloadJobFileSize,
      @NonNull LinearLayout rootLayout) {
    this.rootView = rootView;
    this.deviceDownloadJobFileName = deviceDownloadJobFileName;
    this.deviceDownloadJobFileSize = deviceDownloadJobFileSize;
    this.rootLayout = rootLayout;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DeviceDownloadJobFileListItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DeviceDownloadJobFileListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent false with a non-null parent uses the parent only for layout params; true
    // with a null parent throws at addView.
    View root = inflater.inflate(R.layout.device_download_job_file_list_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DeviceDownloadJobFileListItemBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id for the error below.
    int id;
    missingId: {
      TextView deviceDownloadJobFileName = ViewBindings.findChildViewById(rootView, R.id.device_download_job_file_name);
      if (deviceDownloadJobFileName == null) {
        id = R.id.device_download_job_file_name;
        break missingId;
      }

      TextView deviceDownloadJobFileSize = ViewBindings.findChildViewById(rootView, R.id.device_download_job_file_size);
      if (deviceDownloadJobFileSize == null) {
        id = R.id.device_download_job_file_size;
        break missingId;
      }

      // The root's own id is not looked up but cast here, so a root that is not a LinearLayout
      // fails with ClassCastException before the constructor runs.
      LinearLayout rootLayout = (LinearLayout) rootView;

      return new DeviceDownloadJobFileListItemBinding((LinearLayout) rootView,
          deviceDownloadJobFileName, deviceDownloadJobFileSize, rootLayout);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
