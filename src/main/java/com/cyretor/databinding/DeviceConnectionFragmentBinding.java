/*
 * Binds the device connection screen: a ScrollView root with seven required children. They are a
 * connect Button, a password EditText, message TextViews, an invalid-password LinearLayout, and a
 * ProgressBar with its own LinearLayout. Either inflate overload builds the view tree and passes
 * its root to bind, which fetches each child by id into a public final field. Those fields are set
 * only in the private constructor, so a binding either has every view or is never created; bind
 * throws a NullPointerException for the first child it cannot find.
 */
package com.cyretor.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.cyretor.R;

public final class DeviceConnectionFragmentBinding implements ViewBinding {
  /**
   * Kept private and returned by getRoot typed as ScrollView; bind casts the given view to that
   * type.
   */
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final Button deviceConnectionConnect;

  @NonNull
  public final LinearLayout deviceConnectionInvalidPassword;

  @NonNull
  public final TextView deviceConnectionMessage;

  /**
   * An EditText, so callers read the typed password through it; the binding itself holds no text.
   */
  @NonNull
  public final EditText deviceConnectionPassword;

  @NonNull
  public final TextView deviceConnectionPasswordMessage;

  @NonNull
  public final ProgressBar deviceConnectionProgress;

  /**
   * Looked up apart from deviceConnectionProgress, so the bar and this layout are two independent
   * views to the caller.
   */
  @NonNull
  public final LinearLayout deviceConnectionProgressLayout;

  private DeviceConnectionFragmentBinding(@NonNull ScrollView rootView,
      @NonNull Button deviceConnectionConnect,
      @NonNull LinearLayout deviceConnectionInvalidPassword,
      @NonNull TextView deviceConnectionMessage, @NonNull EditText deviceConnectionPassword,
      @NonNull TextView deviceConnectionPasswordMessage,
      @NonNull ProgressBar deviceConnectionProgress,
      @NonNull LinearLayout deviceConnectionProgressLayout) {
    this.rootView = rootView;
    this.deviceConnectionConnect = deviceConnectionConnect;
    this.deviceConnectionInvalidPassword = deviceConnectionInvalidPassword;
    this.deviceConnectionMessage = deviceConnectionMessage;
    this.deviceConnectionPassword = deviceConnectionPassword;
    this.deviceConnectionPasswordMessage = deviceConnectionPasswordMessage;
    this.deviceConnectionProgress = deviceConnectionProgress;
    this.deviceConnectionProgressLayout = deviceConnectionProgressLayout;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static DeviceConnectionFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as inflating with a null parent and no attach, so the root's XML layout params are
    // dropped.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DeviceConnectionFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Not attaching here makes the inflater return the layout root rather than the parent, which
    // is what bind must receive; addView attaches afterwards when asked.
    View root = inflater.inflate(R.layout.device_connection_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DeviceConnectionFragmentBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id for the error below.
    int id;
    missingId: {
      // First of seven lookups in field order. If the password field and the progress bar are both
      // missing, the error names device_connection_password because it is checked earlier.
      Button deviceConnectionConnect = ViewBindings.findChildViewById(rootView, R.id.device_connection_connect);
      if (deviceConnectionConnect == null) {
        id = R.id.device_connection_connect;
        break missingId;
      }

      LinearLayout deviceConnectionInvalidPassword = ViewBindings.findChildViewById(rootView, R.id.device_connection_invalid_password);
      if (deviceConnectionInvalidPassword == null) {
        id = R.id.device_connection_invalid_password;
        break missingId;
      }

      TextView deviceConnectionMessage = ViewBindings.findChildViewById(rootView, R.id.device_connection_message);
      if (deviceConnectionMessage == null) {
        id = R.id.device_connection_message;
        break missingId;
      }

      EditText deviceConnectionPassword = ViewBindings.findChildViewById(rootView, R.id.device_connection_password);
      if (deviceConnectionPassword == null) {
        id = R.id.device_connection_password;
        break missingId;
      }

      TextView deviceConnectionPasswordMessage = ViewBindings.findChildViewById(rootView, R.id.device_connection_password_message);
      if (deviceConnectionPasswordMessage == null) {
        id = R.id.device_connection_password_message;
        break missingId;
      }

      ProgressBar deviceConnectionProgress = ViewBindings.findChildViewById(rootView, R.id.device_connection_progress);
      if (deviceConnectionProgress == null) {
        id = R.id.device_connection_progress;
        break missingId;
      }

      LinearLayout deviceConnectionProgressLayout = ViewBindings.findChildViewById(rootView, R.id.device_connection_progress_layout);
      if (deviceConnectionProgressLayout == null) {
        id = R.id.device_connection_progress_layout;
        break missingId;
      }

      // Reached only when all seven lookups returned views; the cast fails with ClassCastException
      // if the layout root is not a ScrollView.
      return new DeviceConnectionFragmentBinding((ScrollView) rootView, deviceConnectionConnect,
          deviceConnectionInvalidPassword, deviceConnectionMessage, deviceConnectionPassword,
          deviceConnectionPasswordMessage, deviceConnectionProgress, deviceConnectionProgressLayout);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
