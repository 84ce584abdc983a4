/*
 * Wraps the about screen's layout: a ScrollView root holding one required TextView, exposed as a
 * field once bind has found it. Both inflate overloads end in bind, which returns the filled
 * binding or throws naming the missing view.
 */
package com.cyretor.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.cyretor.R;

public final class AppAboutFragmentBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  /**
   * Looked up by id under the root; bind either sets it or throws, so it is never null.
   */
  @NonNull
  public final TextView aboutVersion;

  private AppAboutFragmentBinding(@NonNull ScrollView rootView, @NonNull TextView aboutVersion) {
    this.rootView = rootView;
    this.aboutVersion = aboutVersion;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static AppAboutFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AppAboutFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent, if given, only supplies layout params here. Attaching is left to addView, and
    // attachToParent true with a null parent fails there.
    View root = inflater.inflate(R.layout.app_about_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AppAboutFragmentBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id for the error below.
    int id;
    missingId: {
      TextView aboutVersion = ViewBindings.findChildViewById(rootView, R.id.about_version);
      if (aboutVersion == null) {
        id = R.id.about_version;
        break missingId;
      }

      // Casting throws ClassCastException if the layout's root is not a ScrollView.
      return new AppAboutFragmentBinding((ScrollView) rootView, aboutVersion);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
