/*
 * Wraps the location_onboarding_fragment layout, whose root is a ScrollView, and exposes five of
 * its children as typed final fields. inflate builds the tree and always routes through bind. bind
 * looks up each child by id in a fixed order and builds the binding only if all five are present.
 * Otherwise it throws a NullPointerException naming the first id that was not found.
 */
package com.cyretor.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.cyretor.R;

/**
 * A view binding class for the layout resource
 * <code>R.layout.location_onboarding_fragment</code>.
 *
 * This class provides direct access to the views of the inflated layout using
 * properties. See
 * <a href="https://developer.android.com/topic/libraries/view-binding/">Android View
 * Binding</a> for details.
 *
 * Generated from:
 * <ul>
 *   <li>Layout File: <code>res/layout/location_onboarding_fragment.xml</code></li>
 * </ul>
 */
@SuppressWarnings("UnnecessaryInterfaceModifier")
public final class LocationOnboardingFragmentBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final TextView exitButton;

  @NonNull
  public final LinearLayout footerLayout;

  @NonNull
  public final TextView headerText;

  @NonNull
  public final TextView locationText;

  @NonNull
  public final TextView permissionButton;

  /**
   * Private, so every instance comes from bind, which guarantees each argument was found and is
   * non-null.
   */
  private LocationOnboardingFragmentBinding(@NonNull ScrollView rootView,
      @NonNull TextView exitButton, @NonNull LinearLayout footerLayout,
      @NonNull TextView headerText, @NonNull TextView locationText,
      @NonNull TextView permissionButton) {
    this.rootView = rootView;
    this.exitButton = exitButton;
    this.footerLayout = footerLayout;
    this.headerText = headerText;
    this.locationText = locationText;
    this.permissionButton = permissionButton;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static LocationOnboardingFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LocationOnboardingFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is applied by hand after inflation. Passing true with a null parent makes
    // addView throw before bind runs.
    View root = inflater.inflate(R.layout.location_onboarding_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LocationOnboardingFragmentBinding bind(@NonNull View rootView) {
    // Each lookup records its id first so a missing view can be reported by name.
    int id;
    // Lookup order matters only for error reporting. If both header_text and permission_button are
    // missing, the exception names header_text because its check runs first.
    missingId: {
      id = R.id.exit_button;
      TextView exitButton = ViewBindings.findChildViewById(rootView, id);
      if (exitButton == null) {
        break missingId;
      }

      id = R.id.footer_layout;
      LinearLayout footerLayout = ViewBindings.findChildViewById(rootView, id);
      if (footerLayout == null) {
        break missingId;
      }

      id = R.id.header_text;
      TextView headerText = ViewBindings.findChildViewById(rootView, id);
      if (headerText == null) {
        break missingId;
      }

      id = R.id.location_text;
      TextView locationText = ViewBindings.findChildViewById(rootView, id);
      if (locationText == null) {
        break missingId;
      }

      id = R.id.permission_button;
      TextView permissionButton = ViewBindings.findChildViewById(rootView, id);
      if (permissionButton == null) {
        break missingId;
      }

      // The root is cast only after all lookups succeed. A root that is not a ScrollView then
      // fails with ClassCastException rather than the missing-view error.
      return new LocationOnboardingFragmentBinding((ScrollView) rootView, exitButton, footerLayout,
          headerText, locationText, permissionButton);
    }
    // Reached only through a break, so id is always the resource whose lookup returned null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
