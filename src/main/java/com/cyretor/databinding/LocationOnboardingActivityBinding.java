package com.cyretor.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.cyretor.R;

/**
 * A view binding class for the layout resource
 * <code>R.layout.location_onboarding_activity</code>.
 *
 * This class provides direct access to the views of the inflated layout using
 * properties. See
 * <a href="https://developer.android.com/topic/libraries/view-binding/">Android View
 * Binding</a> for details.
 *
 * Generated from:
 * <ul>
 *   <li>Layout File: <code>res/layout/location_onboarding_activity.xml</code></li>
 * </ul>
 */
@SuppressWarnings("UnnecessaryInterfaceModifier")
public final class LocationOnboardingActivityBinding implements ViewBinding {
  /**
   * The layout exposes no child views by id, so the root LinearLayout is the binding's only
   * handle.
   */
  @NonNull
  private final LinearLayout rootView;

  private LocationOnboardingActivityBinding(@NonNull LinearLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LocationOnboardingActivityBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LocationOnboardingActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attachment is done separately with addView, so parent must be non-null when attachToParent
    // is true.
    View root = inflater.inflate(R.layout.location_onboarding_activity, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LocationOnboardingActivityBinding bind(@NonNull View rootView) {
    // This explicit check makes a null argument fail at once, naming rootView.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // A root of another view type throws ClassCastException.
    return new LocationOnboardingActivityBinding((LinearLayout) rootView);
  }
}
