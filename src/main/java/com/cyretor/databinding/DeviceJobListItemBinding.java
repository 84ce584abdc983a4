/*
 * Binds a job list row: a LinearLayout root with company, id, test count and passed-test count
 * TextViews, and the root exposed again as parentView. Either inflate overload creates the row and
 * passes it to bind. bind resolves the four TextViews by id in that order and throws naming the
 * first missing one.
 */
package com.cyretor.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.cyretor.R;

public final class DeviceJobListItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView deviceJobCompany;

  @NonNull
  public final TextView deviceJobId;

  @NonNull
  public final TextView deviceJobNumTests;

  @NonNull
  public final TextView deviceJobNumTestsPassed;

  /**
   * Set from the root itself, so parentView and getRoot() return the same LinearLayout.
   */
  @NonNull
  public final LinearLayout parentView;

  private DeviceJobListItemBinding(@NonNull LinearLayout rootView,
      @NonNull TextView deviceJobCompany, @NonNull TextView deviceJobId,
      @NonNull TextView deviceJobNumTests, @NonNull TextView deviceJobNumTestsPassed,
      @NonNull LinearLayout parentView) {
    this.rootView = rootView;
    this.deviceJobCompany = deviceJobCompany;
    this.deviceJobId = deviceJobId;
    this.deviceJobNumTests = deviceJobNumTests;
    this.deviceJobNumTestsPassed = deviceJobNumTestsPassed;
    this.parentView = parentView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DeviceJobListItemBinding inflate(@NonNull LayoutInflater inflater) {
    // Shortcut for inflate(inflater, null, false), so the row is created detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DeviceJobListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches, so it returns the row root that bind needs. addView then
    // attaches it when asked, which requires a non-null parent.
    View root = inflater.inflate(R.layout.device_job_list_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DeviceJobListItemBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id for the error below.
    int id;
    missingId: {
      TextView deviceJobCompany = ViewBindings.findChildViewById(rootView, R.id.device_job_company);
      if (deviceJobCompany == null) {
        id = R.id.device_job_company;
        break missingId;
      }

      TextView deviceJobId = ViewBindings.findChildViewById(rootView, R.id.device_job_id);
      if (deviceJobId == null) {
        id = R.id.device_job_id;
        break missingId;
      }

      TextView deviceJobNumTests = ViewBindings.findChildViewById(rootView, R.id.device_job_num_tests);
      if (deviceJobNumTests == null) {
        id = R.id.device_job_num_tests;
        break missingId;
      }

      // Last lookup: with only the passed-count view missing, three lookups succeed and the error
      // names device_job_num_tests_passed.
      TextView deviceJobNumTestsPassed = ViewBindings.findChildViewById(rootView, R.id.device_job_num_tests_passed);
      if (deviceJobNumTestsPassed == null) {
        id = R.id.device_job_num_tests_passed;
        break missingId;
      }

      // The root is taken as is rather than searched for; a root that is not a LinearLayout throws
      // ClassCastException here.
      LinearLayout parentView = (LinearLayout) rootView;

      return new DeviceJobListItemBinding((LinearLayout) rootView, deviceJobCompany, deviceJobId,
          deviceJobNumTests, deviceJobNumTestsPassed, parentView);
    }
    // An id absent from the app's resources would make getResourceName throw NotFoundException,
    // replacing this message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
