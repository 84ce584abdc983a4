/*
 * Binds the dialog's views into the fields of DeviceConnectionFragment and wires its two actions.
 * The password field's editor action goes to onPasswordAction, and a click on the connect button
 * goes to onConnectClicked through a debouncing listener. The constructor throws if any required
 * view is missing or of the wrong type. unbind nulls the fields and removes both listeners, and a
 * second call throws IllegalStateException.
 */
package com.cyretor.device;

import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.cyretor.R;

public class DeviceConnectionFragment_ViewBinding implements Unbinder {
  private DeviceConnectionFragment target;

  /**
   * The password field, kept so unbind can remove its editor listener.
   */
  private View view2131296410;

  /**
   * The connect button, kept so unbind can remove its click listener.
   */
  private View view2131296407;

  public DeviceConnectionFragment_ViewBinding(final DeviceConnectionFragment target, View source) {
    this.target = target;

    View view;
    target.connectionProgressLayout = Utils.findRequiredViewAsType(source, R.id.device_connection_progress_layout, "field 'connectionProgressLayout'", ViewGroup.class);
    target.connectionProgress = Utils.findRequiredViewAsType(source, R.id.device_connection_progress, "field 'connectionProgress'", ProgressBar.class);
    target.connectionMessage = Utils.findRequiredViewAsType(source, R.id.device_connection_message, "field 'connectionMessage'", TextView.class);
    target.invalidPassword = Utils.findRequiredViewAsType(source, R.id.device_connection_invalid_password, "field 'invalidPassword'", ViewGroup.class);
    target.connectionPasswordMessage = Utils.findRequiredViewAsType(source, R.id.device_connection_password_message, "field 'connectionPasswordMessage'", TextView.class);
    // One lookup serves both the newPassword field and the editor listener.
    view = Utils.findRequiredView(source, R.id.device_connection_password, "field 'newPassword' and method 'onPasswordAction'");
    target.newPassword = Utils.castView(view, R.id.device_connection_password, "field 'newPassword'", EditText.class);
    view2131296410 = view;
    ((TextView) view).setOnEditorActionListener(
      new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView p0, int p1, KeyEvent p2) {
          // The fragment returns true, so the action is consumed.
          return target.onPasswordAction();
        }
      });
    view = Utils.findRequiredView(source, R.id.device_connection_connect, "method 'onConnectClicked'");
    view2131296407 = view;
    // The debouncing listener drops rapid repeated clicks, so one tap starts one reconnect.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onConnectClicked();
      }
    });
  }

  @Override
  public void unbind() {
    DeviceConnectionFragment target = this.target;
    // Clearing target first makes a second unbind fail here instead of touching views that were
    // already released.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.connectionProgressLayout = null;
    target.connectionProgress = null;
    target.connectionMessage = null;
    target.invalidPassword = null;
    target.connectionPasswordMessage = null;
    target.newPassword = null;

    ((TextView) view2131296410).setOnEditorActionListener(null);
    view2131296410 = null;
    view2131296407.setOnClickListener(null);
    view2131296407 = null;
  }
}
