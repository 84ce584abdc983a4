package com.cyretor.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.cyretor.R;

/**
 * A view binding class for the layout resource
 * <code>R.layout.splash_activity</code>.
 *
 * This class provides direct access to the views of the inflated layout using
 * properties. See
 * <a href="https://developer.android.com/topic/libraries/view-binding/">Android View
 * Binding</a> for details.
 *
 * Generated from:
 * <ul>
 *   <li>Layout File: <code>res/layout/splash_activity.xml</code></li>
 * </ul>
 */
@SuppressWarnings("UnnecessaryInterfaceModifier")
public final class SplashActivityBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView splashBg;

  private SplashActivityBinding(@NonNull RelativeLayout rootView, @NonNull ImageView splashBg) {
    this.rootView = rootView;
    this.splashBg = splashBg;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SplashActivityBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SplashActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The view is inflated unattached and added with addView afterwards, so the returned root is
    // never the parent. The parent must be non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.splash_activity, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * splash_bg must exist below the root, which must be a RelativeLayout. Otherwise a
   * NullPointerException names the missing id, or the cast throws ClassCastException.
   */
  @NonNull
  public static SplashActivityBinding bind(@NonNull View rootView) {
    // Each lookup records its id first so a missing view can be reported by name.
    int id;
    // The break skips the return, and id still holds splash_bg's id for the message.
    missingId: {
      id = R.id.splash_bg;
      ImageView splashBg = ViewBindings.findChildViewById(rootView, id);
      if (splashBg == null) {
        break missingId;
      }

      return new SplashActivityBinding((RelativeLayout) rootView, splashBg);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
