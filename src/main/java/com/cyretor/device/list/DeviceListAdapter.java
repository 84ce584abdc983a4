/*
 * Holds no copy of the devices: every count, type and bind call reads Connectivity's scanned,
 * found and known lists as they are at that moment. Each bus event therefore just redraws the
 * whole list. Selection flags are kept here by adapter position, apart from Connectivity. The
 * adapter registers on the bus in its constructor, so the owner must call onDestroy to release it.
 */
package com.cyretor.device.list;

import android.content.Context;
import android.util.SparseBooleanArray;
import android.view.ViewGroup;

import androidx.lifecycle.MutableLiveData;
import androidx.recyclerview.widget.RecyclerView;

import com.bignerdranch.android.multiselector.MultiSelector;
import com.cyretor.connectivity.Connectivity;
import com.cyretor.connectivity.event.DeviceAddedEvent;
import com.cyretor.connectivity.event.DeviceRemovedEvent;
import com.cyretor.connectivity.event.DeviceStatusChangedEvent;
import com.cyretor.connectivity.event.DeviceUpdatedEvent;
import com.cyretor.device.Device;
import com.cyretor.device.list.viewholder.DeviceViewHolder;
import com.cyretor.device.list.viewholder.FoundDeviceViewHolder;
import com.cyretor.device.list.viewholder.SetupDeviceHeadingViewHolder;
import com.cyretor.device.list.viewholder.SetupDeviceViewHolder;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.util.List;

/**
 * Rows in the order DeviceListFragment.getDevice maps them: the scanned devices, one heading, then
 * the saved devices in range (found) and out of range (known). It follows Connectivity's events on
 * the bus until onDestroy.
 */
public class DeviceListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * The view type decides the holder class, and onBindViewHolder casts by position to match
     * these types.
     */
    private static final int VIEW_TYPE_SCANNED = 0;
    private static final int VIEW_TYPE_HEADING = 1;
    private static final int VIEW_TYPE_SETUP = 2;

    private final EventBus eventBus;
    private final Connectivity connectivity;
    private final MultiSelector multiSelector;
    private final Context context;
    private final MutableLiveData<Integer> selectionLivedData;
    /**
     * Keys are adapter positions, and flags are read only when binding saved-device rows.
     */
    private SparseBooleanArray selectedItems = new SparseBooleanArray();

    public DeviceListAdapter(EventBus eventBus, Connectivity connectivity, MultiSelector multiSelector,
                             Context context, MutableLiveData<Integer> selectionLivedData) {
        this.eventBus = eventBus;
        this.connectivity = connectivity;
        this.multiSelector = multiSelector;
        this.context = context;
        this.selectionLivedData = selectionLivedData;
        // The bus keeps a reference to this adapter until onDestroy unregisters it.
        eventBus.register(this);
    }

    public void onDestroy() {
        eventBus.unregister(this);
    }

    /**
     * Asks Connectivity to scan again, then redraws with whatever its lists hold right after that
     * call.
     */
    public void refreshScan() {
        connectivity.refreshScan();
        notifyDataSetChanged();
    }

    public void refreshList() {
        notifyDataSetChanged();
    }

    /**
     * Missing keys read as false, so the first toggle selects the row.
     */
    public void toggleSelectedItems(int position) {
        selectedItems.put(position, !selectedItems.get(position));
        notifyItemChanged(position);
    }

    public void resetSelectedItem() {
        // Replacing the array drops every flag at once, and the full redraw rebinds each saved row
        // as unselected.
        selectedItems = new SparseBooleanArray();
        notifyDataSetChanged();
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onDeviceEvent(DeviceAddedEvent event) {
        notifyDataSetChanged();
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onDeviceEvent(DeviceRemovedEvent event) {
        notifyDataSetChanged();
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onDeviceEvent(DeviceStatusChangedEvent event) {
        notifyDataSetChanged();
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onDeviceEvent(DeviceUpdatedEvent event) {
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        // With 2 scanned devices, positions 0 and 1 are scanned rows, position 2 is the heading,
        // and positions 3 and up are saved devices.
        int scannedSize = connectivity.getScanned().size();
        if (position < scannedSize) {
            return VIEW_TYPE_SCANNED;
        }
        return position == scannedSize ? VIEW_TYPE_HEADING : VIEW_TYPE_SETUP;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case VIEW_TYPE_SCANNED:
                return new FoundDeviceViewHolder(parent);
            case VIEW_TYPE_HEADING:
                return new SetupDeviceHeadingViewHolder(parent);
            default:
                return new SetupDeviceViewHolder(parent, multiSelector, context, selectionLivedData);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        List<Device> scanned = connectivity.getScanned();
        if (position < scanned.size()) {
            Device device = scanned.get(position);
            ((DeviceViewHolder) holder).setDevice(device, connectivity.getConnectionStatus(device));
        } else if (position > scanned.size()) {
            // The 1 skips the heading. With 2 scanned and 1 found, position 3 maps to saved index
            // 0, which is found[0], and position 4 maps to saved index 1, which is known[0].
            int savedPosition = position - scanned.size() - 1;
            List<Device> found = connectivity.getFound();
            Device device = savedPosition < found.size() ? found.get(savedPosition)
                    : connectivity.getKnown().get(savedPosition - found.size());
            ((SetupDeviceViewHolder) holder).setDevice(device, connectivity.getConnectionStatus(device),
                    selectedItems.get(position));
        }
    }

    @Override
    public int getItemCount() {
        // The 1 is the heading row, which counts even when there are no devices.
        return connectivity.getNumberOfDevices() + 1;
    }
}
