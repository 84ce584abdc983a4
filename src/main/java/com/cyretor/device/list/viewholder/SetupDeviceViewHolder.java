/*
 * Row for a set-up device that supports multi-selection as well as plain taps. setDevice fills the
 * DeviceInfoView row and passes the selected flag to the inherited background toggle. A long press
 * requests the action mode and selects the row. A tap in selection mode toggles the row, and
 * otherwise posts DeviceSelectedEvent. Changed rows are reported by posting their adapter position
 * to the shared selection LiveData.
 */
package com.cyretor.device.list.viewholder;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.lifecycle.MutableLiveData;

import com.bignerdranch.android.multiselector.MultiSelector;
import com.cyretor.app.IdealSwappingHolder;
import com.cyretor.connectivity.ConnectionStatus;
import com.cyretor.device.Device;
import com.cyretor.device.job.live.ItemList;
import com.cyretor.device.job.live.ItemSelectionToggled;
import com.cyretor.device.job.live.StartActionModeRequest;
import com.cyretor.device.list.DeviceSelectedEvent;
import com.cyretor.device.view.DeviceInfoView;

import de.greenrobot.event.EventBus;

public class SetupDeviceViewHolder extends IdealSwappingHolder
    implements View.OnLongClickListener, View.OnClickListener {

  protected ConnectionStatus connectionStatus;

  protected Device device;

  private Context context;

  private MultiSelector multiSelector;

  private DeviceInfoView deviceInfoView;

  public SetupDeviceViewHolder(ViewGroup parent, MultiSelector multiSelector, Context context, MutableLiveData<Integer> liveData) {
    super(new DeviceInfoView(parent.getContext()), multiSelector, liveData);

    this.context = context;
    this.multiSelector = multiSelector;
    // Typed reference to the row view, so setDevice can call DeviceInfoView.setDevice directly.
    this.deviceInfoView = (DeviceInfoView) itemView;

    itemView.setOnClickListener(this);
    itemView.setOnLongClickListener(this);
  }

  public void setDevice(@NonNull Device device, @NonNull ConnectionStatus connectionStatus, @NonNull Boolean selected) {
    this.device = device;
    this.connectionStatus = connectionStatus;
    this.deviceInfoView.setDevice(device, connectionStatus);
    toggleBackgroundView(this.context, selected);
  }

  @Override
  public boolean onLongClick(View v) {
    if (selectionLivedData != null) {
      // Ask for the action mode to start and select this row
      EventBus.getDefault().post(new StartActionModeRequest(ItemList.Device));
      multiSelector.setSelected(this, true);
      // postValue delivers later on the main thread, and getAdapterPosition can be NO_POSITION
      // while the row is mid-layout.
      selectionLivedData.postValue(getAdapterPosition());
    }
    // Returning true consumes the long press, so Android does not also run onClick for it.
    return true;
  }

  @Override
  public void onClick(View view) {
    if (selectionLivedData != null) {
      if (multiSelector.tapSelection(this)) {
        // Selection mode is active: the tap toggled this row's selection
        EventBus.getDefault().post(new ItemSelectionToggled(ItemList.Device));
        selectionLivedData.postValue(getAdapterPosition());
      } else {
        // Not in selection mode: treat as a plain tap
        EventBus.getDefault().post(new DeviceSelectedEvent(device));
      }
    } else if (!multiSelector.isSelectable()) {
      // Without selection LiveData, a tap selects the device only when the selector is not in
      // selection mode; otherwise it does nothing.
      EventBus.getDefault().post(new DeviceSelectedEvent(device));
    }
  }
}
