package com.cyretor.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.cyretor.R;

/**
 * A view binding class for the layout resource
 * <code>R.layout.device_job_test_list_item</code>.
 *
 * This class provides direct access to the views of the inflated layout using
 * properties. See
 * <a href="https://developer.android.com/topic/libraries/view-binding/">Android View
 * Binding</a> for details.
 *
 * Generated from:
 * <ul>
 *   <li>Layout File: <code>res/layout/device_job_test_list_item.xml</code></li>
 * </ul>
 */
@SuppressWarnings("UnnecessaryInterfaceModifier")
public final class DeviceJobTestListItemBinding implements ViewBinding {
  /**
   * The layout's root is itself the single TextView, so rootView and deviceJobTest always hold the
   * same object.
   */
  @NonNull
  private final TextView rootView;

  @NonNull
  public final TextView deviceJobTest;

  private DeviceJobTestListItemBinding(@NonNull TextView rootView,
      @NonNull TextView deviceJobTest) {
    this.rootView = rootView;
    this.deviceJobTest = deviceJobTest;
  }

  @Override
  @NonNull
  public TextView getRoot() {
    return rootView;
  }

  @NonNull
  public static DeviceJobTestListItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DeviceJobTestListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attach set to false uses the parent only for layout parameters and returns
    // the inflated view rather than the parent. Attaching is done separately below.
    View root = inflater.inflate(R.layout.device_job_test_list_item, parent, false);
    if (attachToParent) {
      // Requires a non-null parent whenever attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DeviceJobTestListItemBinding bind(@NonNull View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // Throws ClassCastException if the layout root is not a TextView.
    TextView deviceJobTest = (TextView) rootView;

    return new DeviceJobTestListItemBinding((TextView) rootView, deviceJobTest);
  }
}
