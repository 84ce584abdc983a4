/*
 * Compound row view that inflates device_info_view into itself and shows a device's id, type,
 * large icon and a connection button. setDevice picks the button's text, enabled state, colours
 * and click listener from the connection status. The listeners post ConnectToDeviceEvent or
 * DisconnectFromDeviceEvent for that device to the default EventBus. Every constructor runs init,
 * so the bound fields are set before setDevice can be called.
 */
package com.cyretor.device.view;

import android.content.Context;
import android.graphics.PorterDuff;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.cyretor.R;
import com.cyretor.connectivity.ConnectionStatus;
import com.cyretor.device.Device;

import de.greenrobot.event.EventBus;

public class DeviceInfoView extends RelativeLayout {

  @BindView(R.id.device_view)
  RelativeLayout deviceView;

  @BindView(R.id.device_list_tester_id)
  TextView deviceId;

  @BindView(R.id.device_list_tester_type)
  TextView deviceType;

  @BindView(R.id.device_list_tester_icon)
  ImageView deviceIcon;

  @BindView(R.id.device_list_tester_connection)
  Button deviceConnection;

  public DeviceInfoView(Context context) {
    super(context);

    init();
  }

  public DeviceInfoView(Context context, AttributeSet attrs) {
    super(context, attrs);

    init();
  }

  public DeviceInfoView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);

    init();
  }

  public DeviceInfoView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
    super(context, attrs, defStyleAttr, defStyleRes);

    init();
  }

  /**
   * Returns the inner device_view layout rather than this view.
   */
  public View getParentView() {
    return deviceView;
  }

  public void setDevice(@NonNull Device device, @NonNull ConnectionStatus connectionStatus) {
    this.deviceId.setText(device.getReadableId());
    this.deviceType.setText(device.getDeviceType().getStringId());
    this.deviceIcon.setImageResource(device.getDeviceType().getLargeIconId());

    switch (connectionStatus) {
      // Known but not in range: the button is disabled and its listener removed, so a reused view
      // keeps no earlier connect or disconnect action.
      case Known:
        deviceConnection.setText(R.string.device_list_state_not_in_range);
        deviceConnection.setEnabled(false);
        deviceConnection.setOnClickListener(null);
        deviceConnection.setTextColor(getResources().getColor(R.color.button_text_disabled));
        setBackgroundColour(deviceConnection, R.color.button_disabled);
        break;
      // In range: the button is enabled, and a tap posts ConnectToDeviceEvent for this device.
      case Found:
        deviceConnection.setText(R.string.device_list_state_in_range);
        deviceConnection.setEnabled(true);
        deviceConnection.setOnClickListener(new ConnectOnClickListener(device));
        deviceConnection.setTextColor(getResources().getColor(R.color.button_text_enabled));
        setBackgroundColour(deviceConnection, R.color.button_disconnected);
        break;
      case Connected:
        deviceConnection.setText(R.string.device_list_state_connected);
        // Enabled so a tap can disconnect.
        deviceConnection.setEnabled(true);
        // The button is styled with the disabled colours but still accepts taps, which post
        // DisconnectFromDeviceEvent.
        deviceConnection.setOnClickListener(new DisconnectOnClickListener(device));
        deviceConnection.setTextColor(getResources().getColor(R.color.button_text_disabled));
        setBackgroundColour(deviceConnection, R.color.button_disabled);
        break;
    }
  }

  /**
   * From Lollipop on, the existing background drawable is kept and tinted by multiplying it with
   * the colour, so its shape stays; earlier versions replace the background with a flat colour.
   */
  private void setBackgroundColour(View view, int colourId) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      view.getBackground()
          .setColorFilter(getResources().getColor(colourId), PorterDuff.Mode.MULTIPLY);
    } else {
      view.setBackgroundColor(getResources().getColor(colourId));
    }
  }

  private void init() {
    // attachToRoot is true, so the layout's views become children of this RelativeLayout and
    // ButterKnife.bind(this) can find them by id.
    LayoutInflater.from(getContext())
        .inflate(R.layout.device_info_view, this);

    ButterKnife.bind(this);
  }

  /**
   * Each listener keeps the device it was created for. setDevice installs a new listener on every
   * call, so taps use the latest device.
   */
  private static abstract class DeviceOnClickListener implements View.OnClickListener {

    protected final Device device;

    protected DeviceOnClickListener(Device device) {
      this.device = device;
    }
  }

  private static class ConnectOnClickListener extends DeviceOnClickListener {

    protected ConnectOnClickListener(Device device) {
      super(device);
    }

    @Override
    public void onClick(View view) {
      EventBus.getDefault().post(new ConnectToDeviceEvent(this.device));
    }
  }

  private static class DisconnectOnClickListener extends DeviceOnClickListener {

    protected DisconnectOnClickListener(Device device) {
      super(device);
    }

    @Override
    public void onClick(View view) {
      EventBus.getDefault().post(new DisconnectFromDeviceEvent(this.device));
    }
  }
}
