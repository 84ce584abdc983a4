/*
 * Binds a device information card: a RelativeLayout root with a connection Button, an icon
 * ImageView, id and type TextViews and an inner LinearLayout. The inflate overloads build the card
 * and give its root to bind, which looks up five children by id and takes the root itself as
 * deviceView. Any missing child stops bind with a NullPointerException naming that id, so a
 * returned binding always holds all six views.
 */
package com.cyretor.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.cyretor.R;

public final class DeviceInfoViewBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final Button deviceListTesterConnection;

  @NonNull
  public final ImageView deviceListTesterIcon;

  @NonNull
  public final TextView deviceListTesterId;

  @NonNull
  public final TextView deviceListTesterType;

  /**
   * The same RelativeLayout as rootView, set by cast rather than lookup, so it gives public access
   * to the root.
   */
  @NonNull
  public final RelativeLayout deviceView;

  @NonNull
  public final LinearLayout linearLayout;

  private DeviceInfoViewBinding(@NonNull RelativeLayout rootView,
      @NonNull Button deviceListTesterConnection, @NonNull ImageView deviceListTesterIcon,
      @NonNull TextView deviceListTesterId, @NonNull TextView deviceListTesterType,
      @NonNull RelativeLayout deviceView, @NonNull LinearLayout linearLayout) {
    this.rootView = rootView;
    this.deviceListTesterConnection = deviceListTesterConnection;
    this.deviceListTesterIcon = deviceListTesterIcon;
    this.deviceListTesterId = deviceListTesterId;
    this.deviceListTesterType = deviceListTesterType;
    this.deviceView = deviceView;
    this.linearLayout = linearLayout;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DeviceInfoViewBinding inflate(@NonNull LayoutInflater inflater) {
    // Gives a detached card with no parent, so its XML width and height params are not applied.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DeviceInfoViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent only controls the later addView; a parent passed here still supplies layout
    // params for the root.
    View root = inflater.inflate(R.layout.device_info_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DeviceInfoViewBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id for the error below.
    int id;
    missingId: {
      // Lookups run connection, icon, id, type, then linearLayout; only the first miss is
      // reported.
      Button deviceListTesterConnection = ViewBindings.findChildViewById(rootView, R.id.device_list_tester_connection);
      if (deviceListTesterConnection == null) {
        id = R.id.device_list_tester_connection;
        break missingId;
      }

      ImageView deviceListTesterIcon = ViewBindings.findChildViewById(rootView, R.id.device_list_tester_icon);
      if (deviceListTesterIcon == null) {
        id = R.id.device_list_tester_icon;
        break missingId;
      }

      TextView deviceListTesterId = ViewBindings.findChildViewById(rootView, R.id.device_list_tester_id);
      if (deviceListTesterId == null) {
        id = R.id.device_list_tester_id;
        break missingId;
      }

      TextView deviceListTesterType = ViewBindings.findChildViewById(rootView, R.id.device_list_tester_type);
      if (deviceListTesterType == null) {
        id = R.id.device_list_tester_type;
        break missingId;
      }

      // The cast sits between lookups, so a root that is not a RelativeLayout throws
      // ClassCastException here even if the linearLayout lookup would also fail.
      RelativeLayout deviceView = (RelativeLayout) rootView;

      LinearLayout linearLayout = ViewBindings.findChildViewById(rootView, R.id.linearLayout);
      if (linearLayout == null) {
        id = R.id.linearLayout;
        break missingId;
      }

      return new DeviceInfoViewBinding((RelativeLayout) rootView, deviceListTesterConnection,
          deviceListTesterIcon, deviceListTesterId, deviceListTesterType, deviceView, linearLayout);
    }
    // For a missing inner layout the message ends in id/linearLayout, the name taken from
    // resources.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
