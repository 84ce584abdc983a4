/*
 * Base RecyclerView row that holds one device and its connection status and turns a tap on the
 * whole row into a DeviceSelectedEvent on the default EventBus. setDevice stores both values
 * before asking the subclass to redraw, so subclasses read the fields inside updateUIForDevice.
 */
package com.cyretor.device.list.viewholder;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.ButterKnife;

import com.cyretor.connectivity.ConnectionStatus;
import com.cyretor.device.Device;
import com.cyretor.device.list.DeviceSelectedEvent;

import de.greenrobot.event.EventBus;

public abstract class DeviceViewHolder extends RecyclerView.ViewHolder
    implements View.OnClickListener {

  protected ConnectionStatus connectionStatus;

  protected Device device;

  DeviceViewHolder(ViewGroup parent, @LayoutRes int layoutResourceId) {
    // attachToRoot is false because RecyclerView attaches the row view itself.
    super(LayoutInflater.from(parent.getContext())
        .inflate(layoutResourceId, parent, false));

    ButterKnife.bind(this, itemView);

    itemView.setOnClickListener(this);
  }

  /**
   * No ButterKnife binding happens here, so any bound fields stay unset unless the caller binds
   * them.
   */
  DeviceViewHolder(View view) {
    super(view);

    itemView.setOnClickListener(this);
  }

  public void setDevice(@NonNull Device device, @NonNull ConnectionStatus connectionStatus) {
    this.device = device;
    this.connectionStatus = connectionStatus;

    updateUIForDevice();
  }

  @Override
  public void onClick(View view) {
    // Posts whatever device the last setDevice stored, which is null if setDevice was never
    // called.
    EventBus.getDefault().post(new DeviceSelectedEvent(device));
  }

  protected abstract void updateUIForDevice();
}
