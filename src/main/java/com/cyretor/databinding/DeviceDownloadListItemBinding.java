/*
 * Binds a download list row: a LinearLayout root holding four required TextViews for date, name,
 * parts and time. Either inflate overload creates the row and passes it to bind, which resolves
 * the children in alphabetical field order and hands them to the private constructor. Callers then
 * set text on the public fields directly; the binding keeps no other state.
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

public final class DeviceDownloadListItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView deviceDownloadDate;

  @NonNull
  public final TextView deviceDownloadName;

  @NonNull
  public final TextView deviceDownloadParts;

  @NonNull
  public final TextView deviceDownloadTime;

  /**
   * Only bind calls this, after every lookup has succeeded, so no field is ever null.
   */
  private DeviceDownloadListItemBinding(@NonNull LinearLayout rootView,
      @NonNull TextView deviceDownloadDate, @NonNull TextView deviceDownloadName,
      @NonNull TextView deviceDownloadParts, @NonNull TextView deviceDownloadTime) {
    this.rootView = rootView;
    this.deviceDownloadDate = deviceDownloadDate;
    this.deviceDownloadName = deviceDownloadName;
    this.deviceDownloadParts = deviceDownloadParts;
    this.deviceDownloadTime = deviceDownloadTime;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DeviceDownloadListItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DeviceDownloadListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is never asked to attach, so it returns the row itself. Attaching with addView
    // afterwards keeps bind working on the row rather than the parent.
    View root = inflater.inflate(R.layout.device_download_list_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DeviceDownloadListItemBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id for the error below.
    int id;
    missingId: {
      // With date present but time missing, the first three lookups succeed and the last one sets
      // id to device_download_time before the throw.
      TextView deviceDownloadDate = ViewBindings.findChildViewById(rootView, R.id.device_download_date);
      if (deviceDownloadDate == null) {
        id = R.id.device_download_date;
        break missingId;
      }

      TextView deviceDownloadName = ViewBindings.findChildViewById(rootView, R.id.device_download_name);
      if (deviceDownloadName == null) {
        id = R.id.device_download_name;
        break missingId;
      }

      TextView deviceDownloadParts = ViewBindings.findChildViewById(rootView, R.id.device_download_parts);
      if (deviceDownloadParts == null) {
        id = R.id.device_download_parts;
        break missingId;
      }

      TextView deviceDownloadTime = ViewBindings.findChildViewById(rootView, R.id.device_download_time);
      if (deviceDownloadTime == null) {
        id = R.id.device_download_time;
        break missingId;
      }

      // The cast fails with ClassCastException when bind is handed a view whose class is not
      // LinearLayout.
      return new DeviceDownloadListItemBinding((LinearLayout) rootView, deviceDownloadDate,
          deviceDownloadName, deviceDownloadParts, deviceDownloadTime);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
