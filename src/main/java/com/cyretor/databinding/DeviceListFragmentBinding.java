package com.cyretor.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.cyretor.R;

/**
 * A view binding class for the layout resource
 * <code>R.layout.device_list_fragment</code>.
 *
 * This class provides direct access to the views of the inflated layout using
 * properties. See
 * <a href="https://developer.android.com/topic/libraries/view-binding/">Android View
 * Binding</a> for details.
 *
 * Generated from:
 * <ul>
 *   <li>Layout File: <code>res/layout/device_list_fragment.xml</code></li>
 * </ul>
 */
@SuppressWarnings("UnnecessaryInterfaceModifier")
public final class DeviceListFragmentBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final RelativeLayout deviceListEmpty;

  @NonNull
  public final RecyclerView multiSelectListView;

  private DeviceListFragmentBinding(@NonNull FrameLayout rootView,
      @NonNull RelativeLayout deviceListEmpty, @NonNull RecyclerView multiSelectListView) {
    this.rootView = rootView;
    this.deviceListEmpty = deviceListEmpty;
    this.multiSelectListView = multiSelectListView;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DeviceListFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DeviceListFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent supplies layout parameters only. Attaching happens through addView, which
    // requires a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.device_list_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Both children must be present under a FrameLayout root, and the first missing one is reported
   * by resource name. A root of any other type throws ClassCastException.
   */
  @NonNull
  public static DeviceListFragmentBinding bind(@NonNull View rootView) {
    // Each lookup records its id first so a missing view can be reported by name.
    int id;
    // A break lands after the block with id still set to the lookup that failed, so the message
    // names the right view.
    missingId: {
      id = R.id.device_list_empty;
      RelativeLayout deviceListEmpty = ViewBindings.findChildViewById(rootView, id);
      if (deviceListEmpty == null) {
        break missingId;
      }

      id = R.id.multi_select_list_view;
      RecyclerView multiSelectListView = ViewBindings.findChildViewById(rootView, id);
      if (multiSelectListView == null) {
        break missingId;
      }

      return new DeviceListFragmentBinding((FrameLayout) rootView, deviceListEmpty,
          multiSelectListView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
