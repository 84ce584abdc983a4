/*
 * Binds the upgrade message layout: a ScrollView holding a footer LinearLayout and three
 * TextViews, one of them used as the OK button. Callers inflate through either overload, which
 * hands the new view to bind. bind looks up each child by id in a fixed order, and if one is
 * absent it throws a NullPointerException naming it instead of building a partial binding.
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

public final class AppUpgradeMessageFragmentBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final LinearLayout footerLayout;

  @NonNull
  public final TextView headerText;

  @NonNull
  public final TextView locationText;

  @NonNull
  public final TextView okButton;

  private AppUpgradeMessageFragmentBinding(@NonNull ScrollView rootView,
      @NonNull LinearLayout footerLayout, @NonNull TextView headerText,
      @NonNull TextView locationText, @NonNull TextView okButton) {
    this.rootView = rootView;
    this.footerLayout = footerLayout;
    this.headerText = headerText;
    this.locationText = locationText;
    this.okButton = okButton;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static AppUpgradeMessageFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root's XML layout params are not applied and it stays detached until the
    // caller adds it.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AppUpgradeMessageFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is always told not to attach, so it returns the layout's root rather than the
    // parent; addView below does any attaching.
    View root = inflater.inflate(R.layout.app_upgrade_message_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AppUpgradeMessageFragmentBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id for the error below.
    int id;
    missingId: {
      // Checks run footer, header, location, OK, and only the first absent one is reported. For
      // example, with both header and OK missing, the error names header_text.
      LinearLayout footerLayout = ViewBindings.findChildViewById(rootView, R.id.footer_layout);
      if (footerLayout == null) {
        id = R.id.footer_layout;
        break missingId;
      }

      TextView headerText = ViewBindings.findChildViewById(rootView, R.id.header_text);
      if (headerText == null) {
        id = R.id.header_text;
        break missingId;
      }

      TextView locationText = ViewBindings.findChildViewById(rootView, R.id.location_text);
      if (locationText == null) {
        id = R.id.location_text;
        break missingId;
      }

      TextView okButton = ViewBindings.findChildViewById(rootView, R.id.ok_button);
      if (okButton == null) {
        id = R.id.ok_button;
        break missingId;
      }

      return new AppUpgradeMessageFragmentBinding((ScrollView) rootView, footerLayout, headerText,
          locationText, okButton);
    }
    // getResourceName gives the full package:type/entry name, so the message ends like
    // id/footer_layout. An id unknown to these resources would make it throw NotFoundException
    // instead.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
