/*
 * Wraps the device_list_found_item layout so callers reach its views through typed final fields
 * instead of repeated lookups. Either inflate overload builds the view tree and passes it to bind.
 * bind finds five children by id, casts the root, and returns one object holding all of them. If
 * any lookup fails, bind stops at the first missing view and throws a NullPointerException naming
 * it. Fields are final and set once in the private constructor, so a binding never changes after
 * bind returns.
 */
package com.cyretor.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.cyretor.R;

/**
 * A view binding class for the layout resource
 * <code>R.layout.device_list_found_item</code>.
 *
 * This class provides direct access to the views of the inflated layout using
 * properties. See
 * <a href="https://developer.android.com/topic/libraries/view-binding/">Android View
 * Binding</a> for details.
 *
 * Generated from:
 * <ul>
 *   <li>Layout File: <code>res/layout/device_list_found_item.xml</code></li>
 * </ul>
 */
@SuppressWarnings("UnnecessaryInterfaceModifier")
public final class DeviceListFoundItemBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView deviceListFoundSignal;

  @NonNull
  public final ImageView deviceListTesterIcon;

  @NonNull
  public final TextView deviceListTesterId;

  @NonNull
  public final TextView deviceListTesterType;

  /**
   * Not looked up by id: bind casts the root itself, so this field and rootView refer to the same
   * RelativeLayout.
   */
  @NonNull
  public final RelativeLayout deviceView;

  @NonNull
  public final LinearLayout linearLayout;

  private DeviceListFoundItemBinding(@NonNull RelativeLayout rootView,
      @NonNull ImageView deviceListFoundSignal, @NonNull ImageView deviceListTesterIcon,
      @NonNull TextView deviceListTesterId, @NonNull TextView deviceListTesterType,
      @NonNull RelativeLayout deviceView, @NonNull LinearLayout linearLayout) {
    this.rootView = rootView;
    this.deviceListFoundSignal = deviceListFoundSignal;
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
  public static DeviceListFoundItemBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and no attachment, so the caller must add getRoot() to a hierarchy
    // itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DeviceListFoundItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is never told to attach, so parent only supplies layout parameters; attaching
    // happens through addView below. If attachToParent is true, parent must be non-null or addView
    // throws.
    View root = inflater.inflate(R.layout.device_list_found_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DeviceListFoundItemBinding bind(@NonNull View rootView) {
    // Each lookup records its id first so a missing view can be reported by name.
    int id;
    // Any failed lookup breaks out of this labelled block with id still holding the failing
    // resource, so construction is skipped; reaching the return means every lookup succeeded.
    missingId: {
      id = R.id.device_list_found_signal;
      ImageView deviceListFoundSignal = ViewBindings.findChildViewById(rootView, id);
      if (deviceListFoundSignal == null) {
        break missingId;
      }

      id = R.id.device_list_tester_icon;
      ImageView deviceListTesterIcon = ViewBindings.findChildViewById(rootView, id);
      if (deviceListTesterIcon == null) {
        break missingId;
      }

      id = R.id.device_list_tester_id;
      TextView deviceListTesterId = ViewBindings.findChildViewById(rootView, id);
      if (deviceListTesterId == null) {
        break missingId;
      }

      id = R.id.device_list_tester_type;
      TextView deviceListTesterType = ViewBindings.findChildViewById(rootView, id);
      if (deviceListTesterType == null) {
        break missingId;
      }

      // This cast comes before the linearLayout lookup, so a root of another type fails with
      // ClassCastException even when linearLayout is also absent.
      RelativeLayout deviceView = (RelativeLayout) rootView;

      id = R.id.linearLayout;
      LinearLayout linearLayout = ViewBindings.findChildViewById(rootView, id);
      if (linearLayout == null) {
        break missingId;
      }

      return new DeviceListFoundItemBinding((RelativeLayout) rootView, deviceListFoundSignal,
          deviceListTesterIcon, deviceListTesterId, deviceListTesterType, deviceView, linearLayout);
    }
    // Example: if signal and icon are found but device_list_tester_id is missing, id still holds
    // that resource, the later lookups never run, and the message ends with its full resource
    // name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
