/*
 * Wires LocationOnboardingFragment's two buttons: the permission button is also stored in its
 * field, and each button gets a debouncing click listener that calls onPermissionClicked or
 * onExitClicked. unbind clears the field, detaches both listeners and drops the view references; a
 * second call throws IllegalStateException.
 */
package com.cyretor.device.list.location;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.cyretor.R;

public class LocationOnboardingFragment_ViewBinding implements Unbinder {
  private LocationOnboardingFragment target;

  /**
   * Views are kept only so unbind can remove their listeners.
   */
  private View permissionButtonView;

  private View exitButtonView;

  @UiThread
  public LocationOnboardingFragment_ViewBinding(final LocationOnboardingFragment target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.permission_button, "field 'permissionButton' and method 'onPermissionClicked'");
    target.permissionButton = Utils.castView(view, R.id.permission_button, "field 'permissionButton'", TextView.class);
    permissionButtonView = view;
    // DebouncingOnClickListener lets ButterKnife filter rapid repeat taps before doClick runs.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onPermissionClicked();
      }
    });
    // The exit button has no field on the fragment, only its click handler.
    view = Utils.findRequiredView(source, R.id.exit_button, "method 'onExitClicked'");
    exitButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onExitClicked();
      }
    });
  }

  @Override
  public void unbind() {
    LocationOnboardingFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.permissionButton = null;

    // Removing the listeners stops the views holding the anonymous listeners, which reference the
    // fragment.
    permissionButtonView.setOnClickListener(null);
    permissionButtonView = null;
    exitButtonView.setOnClickListener(null);
    exitButtonView = null;
  }
}
