/*
 * Shows the device list in a RecyclerView with multi-select, and deletes selected devices together
 * with their downloaded files. Creating the view binds the layout, registers on the default
 * EventBus and wires the adapter to the selection LiveData; destroying the view unregisters and
 * tears the adapter down. Deleting runs in two steps: each device's database record is removed at
 * once and a background job lists its downloads, and that job's result event comes back here on
 * the main thread, where each listed download is deleted. Flat positions map onto Connectivity's
 * scanned, found and known lists in that order, with the slot right after the scanned devices
 * mapping to no device.
 */
package com.cyretor.device.list;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.cyretor.R;
import com.cyretor.app.App;
import com.cyretor.app.DividerItemDecoration;
import com.cyretor.app.MultiSelectListFragment;
import com.cyretor.connectivity.Connectivity;
import com.cyretor.connectivity.event.DeviceAddedEvent;
import com.cyretor.connectivity.event.DeviceRemovedEvent;
import com.cyretor.device.Device;
import com.cyretor.device.job.download.DeviceDownload;
import com.cyretor.device.job.live.ItemList;
import com.cyretor.device.list.job.DeviceDeleteDownloadListJob;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class DeviceListFragment extends MultiSelectListFragment {

    private static final String TAG = "DeviceListFragment";

    private App app;
    private Connectivity connectivity;
    private EventBus eventBus;

    private DeviceListAdapter deviceListAdapter;

    @BindView(R.id.device_list_empty)
    ViewGroup deviceListEmptyLayout;

    @BindView(R.id.multi_select_list_view)
    protected RecyclerView multiSelectList;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.device_list_fragment, container, false);
        ButterKnife.bind(this, view);

        Activity activity = getActivity();

        this.app = (App) activity.getApplication();
        this.connectivity = app.getConnectivity();

        //register to bus events
        this.eventBus = EventBus.getDefault();
        // Registered here and unregistered in onDestroyView, so the subscription lasts as long as
        // the view; the @Subscribe methods below update the empty layout and delete listed
        // downloads.
        this.eventBus.register(this);

        setupMultiSelect(savedInstanceState);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(activity);
        multiSelectList.setLayoutManager(linearLayoutManager);
        multiSelectList.addItemDecoration(new DividerItemDecoration(activity, LinearLayoutManager.VERTICAL));

        deviceListAdapter = new DeviceListAdapter(eventBus, app.getConnectivity(), multiSelector, getActivity(), selectionLivedData);

        multiSelectList.setAdapter(deviceListAdapter);

        // Sets the empty layout from the current device count before any device event arrives.
        setVisibilityOfEmptyLayout(true);

        // Each position posted to selectionLivedData toggles that row's selection in the adapter;
        // observing with the view lifecycle owner stops delivery once the view is destroyed.
        selectionLivedData.observe(getViewLifecycleOwner(), position -> deviceListAdapter.toggleSelectedItems(position));
        return view;
    }

    /**
     * Both added and removed events recompute the empty layout from Connectivity's current count;
     * the event payload itself is not read.
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onDeviceEvent(DeviceAddedEvent deviceAddedEvent) {
        setVisibilityOfEmptyLayout(false);
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onDeviceEvent(DeviceRemovedEvent deviceRemovedEvent) {
        setVisibilityOfEmptyLayout(false);
    }

    @Override
    public void onDestroyView() {
        // Unregistering first means no bus handler reaches the adapter after it has been torn
        // down.
        this.eventBus.unregister(this);
        deviceListAdapter.onDestroy();
        super.onDestroyView();
    }

    public void refreshScan() {
        // May be called before onCreateView has built the adapter, in which case it does nothing.
        if (deviceListAdapter != null) {
            deviceListAdapter.refreshScan();
        }
    }

    public void refreshList() {
        this.deviceListAdapter.refreshList();
    }

    /**
     * Shows the empty layout when there are no devices and hides it otherwise.
     */
    private void setVisibilityOfEmptyLayout(boolean isChange) {
        if (deviceListEmptyLayout != null) {
            // The count is read fresh from Connectivity: with zero devices the empty layout is
            // shown, otherwise it is set to GONE so it takes no space.
            final boolean hasNoDevices = connectivity.getNumberOfDevices() == 0;
            if (isChange) {
                deviceListEmptyLayout.setVisibility(hasNoDevices ? View.VISIBLE : View.GONE);
            } else {
                deviceListEmptyLayout.setVisibility(hasNoDevices ? View.VISIBLE : View.GONE);
            }
        }
    }

    @Override
    protected void onFinishActionMode() {
        // Leaving action mode clears the adapter's highlighted selection.
        deviceListAdapter.resetSelectedItem();
    }

    @Override
    protected boolean onActionItemClicked(MenuItem item) {
        // Positions are captured once here, and the dialog's Yes handler later uses this same
        // list; an empty selection or any other menu item does nothing.
        final List<Integer> selectedPositions = multiSelector.getSelectedPositions();
        if (selectedPositions != null && selectedPositions.size() > 0) {
            if (item.getItemId() == R.id.device_job_list_list_action_delete) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle(R.string.device_list_delete_title);
                builder.setMessage(getString(R.string.device_list_delete_message));
                builder.setPositiveButton(R.string.device_list_delete_yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Deletion runs before finishActionMode, with the positions captured when
                        // the menu item was clicked.
                        deleteDeviceAndDownloads(selectedPositions);
                        finishActionMode();
                    }
                });
                builder.setNegativeButton(R.string.device_list_delete_cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                builder.create().show();
            }
        }
        // Returns false in every case, including after the dialog is shown.
        return false;
    }

    private void deleteDeviceAndDownloads(List<Integer> positionsSelected) {
        // All positions are turned into devices before any device is deleted.
        final List<Device> devices = getSelectedDevices(positionsSelected);
        for (final Device device : devices) {
            // Queue a job that lists the device's downloads so they can be deleted
            app.getJobManager().addJobInBackground(new DeviceDeleteDownloadListJob(device));

            // Delete the device from the database
            try {
                // Only the DeviceInfo record is deleted here; the files are removed later, when
                // the job's DeviceDownloadDeletedListed event reaches onDeviceDownloadListed.
                app.getDatabaseHelper().getDeviceInfoDao().delete(device.getDeviceInfo());

                // Notify the activity that the device was removed
                ((DeviceListActivity) getActivity()).onDeviceRemoved(device);
            } catch (SQLException sqlEx) {
                // A database failure is printed, the device stays listed, and the loop moves to
                // the next device.
                sqlEx.printStackTrace();
            }
        }

        if (deviceListAdapter != null) {
            // One refresh after the whole batch rather than one per device.
            deviceListAdapter.notifyDataSetChanged();
        }
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onDeviceDownloadListed(DeviceDeleteDownloadListJob.DeviceDownloadDeletedListed event) {
        // The job's list is edited in place below, so after this handler it holds only downloads
        // whose deletion failed.
        final List<DeviceDownload> deviceDownloads = event.getDeviceDownloads();

        // Store a list of downloads that are successfully delete
        final List<DeviceDownload> deletedDownloads = new ArrayList<>(deviceDownloads.size());

        for (DeviceDownload download : deviceDownloads) {
            try {
                // Each download is deleted on its own, so one failure does not stop the rest.
                download.delete();
                deletedDownloads.add(download);
            } catch (IOException e) {
                // Downloads that could not be deleted are logged and skipped
                Log.d(TAG, "Error deleting download", e);
            }
        }

        // If there are any downloads that were successfully deleted then remove them them from the list
        // and notify that the data set has changed.
        if (deletedDownloads.size() > 0) {
            // Example: 3 listed, 1 throws IOException, so 2 are removed, the list keeps the failed
            // one, and the adapter refreshes.
            deviceDownloads.removeAll(deletedDownloads);

            if (deviceListAdapter != null) {
                deviceListAdapter.notifyDataSetChanged();
            }
        }
    }

    private List<Device> getSelectedDevices(List<Integer> selectedPositions) {
        List<Device> selectedDevices = new ArrayList<>(selectedPositions.size());
        for (Integer selectedPosition : selectedPositions) {
            // Null entries are skipped, so the result can be shorter than the input.
            if (selectedPosition != null) {
                selectedDevices.add(getDevice(selectedPosition));
            }
        }

        return selectedDevices;
    }

    /**
     * Example with 2 scanned and 3 found: positions 0 and 1 are scanned, 2 gives null, 3 to 5 are
     * found[0] to found[2], and 6 is known[6 - 3 - 1 - 2] = known[0].
     */
    private Device getDevice(int position) {
        Device device = null;
        // The three lists are fetched again on every call.
        final List<Device> scanned = connectivity.getScanned();
        final List<Device> found = connectivity.getFound();
        final List<Device> known = connectivity.getKnown();

        final int scannedSize = scanned.size();
        if (position < scannedSize) {
            device = scanned.get(position);
        } else if (position == scannedSize) {
            device = null;
        } else if (position < found.size() + 1 + scannedSize) {
            device = found.get(position - 1 - scannedSize);
        } else {
            device = known.get(position - found.size() - 1 - scannedSize);
        }

        return device;

    }

    @Override
    protected String getActionModeTitle(int selectionCount) {
        // The count picks the plural form and also fills its placeholder, e.g. 3 gives the plural
        // form with 3 in it.
        return getResources().getQuantityString(R.plurals.my_devices_selected, selectionCount, selectionCount);
    }

    @Override
    protected boolean isListFor(ItemList itemList) {
        // This fragment answers only for ItemList.Device.
        return ItemList.Device.equals(itemList);
    }

    @Override
    protected int getActionMenuId() {
        return R.menu.my_devices_list_action;
    }

}
