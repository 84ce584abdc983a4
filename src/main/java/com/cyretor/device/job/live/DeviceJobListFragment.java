/*
 * Shows one device as a header row followed by its jobs, lets the user multi-select jobs, and
 * posts a DeviceDownloadRequest for the selection. Adapter position 0 is always the device, and
 * each position p ≥ 1 shows deviceJobs[p-1]; binding, counting and the download action all apply
 * this offset. The job list is filled either by setDeviceJobs or by a DeviceJobListDownloaded
 * event for the same device id, and status events redraw the header. The fragment stays registered
 * on the default EventBus from onCreateView to onDestroyView. Selected rows are tracked both by
 * the MultiSelector, for the action, and by the adapter's SparseBooleanArray, for highlighting,
 * fed through selectionLivedData.
 */
package com.cyretor.device.job.live;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.lifecycle.MutableLiveData;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.ButterKnife;

import com.cyretor.R;
import com.cyretor.app.App;
import com.cyretor.app.DividerItemDecoration;
import com.cyretor.app.MultiSelectListFragment;
import com.cyretor.connectivity.ConnectionStatus;
import com.cyretor.connectivity.Connectivity;
import com.cyretor.connectivity.event.DeviceStatusChangedEvent;
import com.cyretor.connectivity.event.DeviceUpdatedEvent;
import com.cyretor.device.Device;
import com.cyretor.device.job.DeviceDownloadRequest;
import com.cyretor.device.job.DeviceJobWorkerFragment;
import com.cyretor.device.job.download.job.DownloadDeviceJobListJob;
import com.cyretor.device.list.viewholder.SetupDeviceViewHolder;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.util.ArrayList;
import java.util.List;

public class DeviceJobListFragment extends MultiSelectListFragment
        implements DeviceJobWorkerFragment.RequiresJobs {
    private static final String TAG = "DeviceJobListFragment";
    /**
     * Bundle key set by createArgs; onCreateView reads the device id back from it.
     */
    private static final String ARG_DEVICE_ID = "ARG_DEVICE_ID";
    private Connectivity connectivity;
    private Device device;
    private ConnectionStatus connectionStatus;
    private EventBus eventBus;

    /**
     * Null until jobs arrive or onCreateView installs an empty list; the job at index i appears at
     * adapter position i+1.
     */
    private List<DeviceJob> deviceJobs;
    private DeviceAndJobsAdapter deviceAndJobsAdapter;

    public static Bundle createArgs(String deviceId) {
        Bundle bundle = new Bundle();
        bundle.putString(ARG_DEVICE_ID, deviceId);
        return bundle;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.multi_select_list, container, false);
        ButterKnife.bind(this, view);

        Activity activity = getActivity();
        App app = (App) activity.getApplication();

        eventBus = EventBus.getDefault();
        // Registered here and unregistered in onDestroyView, so the handlers below run only while
        // the view exists.
        eventBus.register(this);

        connectivity = app.getConnectivity();
        String deviceId = getArguments().getString(ARG_DEVICE_ID);
        device = connectivity.getDevice(deviceId);
        connectionStatus = connectivity.getConnectionStatus(device);

        // Keeps any list that setDeviceJobs set before the view was created; otherwise an empty
        // list makes getItemCount return 1, the device row alone.
        if (deviceJobs == null) {
            deviceJobs = new ArrayList<>(0);
        }

        LinearLayoutManager linearLayoutManager =
                new LinearLayoutManager(activity);
        multiSelectList.setLayoutManager(linearLayoutManager);
        deviceAndJobsAdapter =
                new DeviceAndJobsAdapter(selectionLivedData);
        multiSelectList
                .addItemDecoration(new DividerItemDecoration(activity,
                        LinearLayoutManager.VERTICAL));

        multiSelectList.setAdapter(deviceAndJobsAdapter);

        setupMultiSelect(savedInstanceState);

        // Each position that a row holder posts toggles that row's highlight in the adapter.
        selectionLivedData.observe(getViewLifecycleOwner(),
                position -> deviceAndJobsAdapter.toggleSelectedItems(position));

        return view;
    }

    @Override
    public void onDestroyView() {
        eventBus.unregister(this);
        super.onDestroyView();
    }

    @Override
    public void setDeviceJobs(List<DeviceJob> deviceJobs) {
        this.deviceJobs = deviceJobs;
        if (deviceAndJobsAdapter != null) {
            deviceAndJobsAdapter.notifyDataSetChanged();
        }
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onDeviceEvent(DeviceUpdatedEvent event) {
        // Only the header row shows device status, so only position 0 is redrawn.
        if (event.getDevice().getDeviceId().equals(device.getDeviceId())) {
            connectionStatus = connectivity.getConnectionStatus(device);
            deviceAndJobsAdapter.notifyItemChanged(0);
        }
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onDeviceEvent(DeviceStatusChangedEvent event) {
        if (event.getDevice().getDeviceId().equals(device.getDeviceId())) {
            connectionStatus = connectivity.getConnectionStatus(device);
            deviceAndJobsAdapter.notifyItemChanged(0);
        }
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onDownloadedDeviceJobsList(DownloadDeviceJobListJob.DeviceJobListDownloaded jobListDownloaded) {
        if (device.getDeviceId().equals(jobListDownloaded.getDevice().getDeviceId())) {
            // Replaces the whole list and redraws every row.
            deviceJobs = jobListDownloaded.getDeviceJobs();
            deviceAndJobsAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected String getActionModeTitle(int selectCount) {
        return getResources().getQuantityString(R.plurals.device_job_list_tests, selectCount, selectCount);
    }

    @Override
    protected void onFinishActionMode() {
        // Clears every row highlight when the action mode finishes.
        deviceAndJobsAdapter.resetSelectedItem();
    }

    @Override
    public boolean onActionItemClicked(MenuItem menuItem) {
        if (menuItem.getItemId() == R.id.device_job_list_list_action_download) {
            List<Integer> selectedPositions = multiSelector.getSelectedPositions();
            if (selectedPositions != null && selectedPositions.size() > 0) {

                Log.d(TAG, "Downloading reports for test(s)");
                DeviceDownloadRequest deviceDownloadRequest =
                        DeviceDownloadRequest.forJobs(device);

                for (Integer selectedPosition : selectedPositions) {
                    //Ignore the Device
                    if (selectedPosition != null && selectedPosition > 0) {
                        // Adapter positions become job indexes by subtracting one; for example,
                        // selected positions 0, 2 and 3 skip the device row and add deviceJobs[1]
                        // and deviceJobs[2].
                        DeviceJob deviceJob = deviceJobs.get(selectedPosition - 1);
                        deviceDownloadRequest.addDeviceJob(deviceJob);
                    }
                }

                // The request is handed off as an event; this fragment does not start the download
                // itself.
                eventBus.post(deviceDownloadRequest);
                finishActionMode();
                return true;
            }
        }
        // Returns false for other menu items or an empty selection, which leaves the action mode
        // open.
        return false;
    }

    @Override
    protected boolean isListFor(ItemList itemList) {
        // Matches only ItemList.Job, the tag that this list's row holders put on their selection
        // and action-mode events.
        return ItemList.Job.equals(itemList);
    }

    @Override
    protected int getActionMenuId() {
        return R.menu.device_job_list_action;
    }

    /**
     * Two view types: the device header at position 0 and a job row at every other position.
     */
    public class DeviceAndJobsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private final static int VIEW_TYPE_DEVICE = 0;
        private final static int VIEW_TYPE_DEVICE_JOB = 1;

        private MutableLiveData<Integer> selectionLivedData;
        /**
         * Highlight state keyed by adapter position, so job i is stored under i+1.
         */
        private SparseBooleanArray selectedItems = new SparseBooleanArray();

        public DeviceAndJobsAdapter(MutableLiveData<Integer> selectionLivedData) {
            this.selectionLivedData = selectionLivedData;
        }

        /**
         * A missing key reads as false, so the first toggle of a position selects it; only that
         * row is redrawn.
         */
        private void toggleSelectedItems(int position) {
            if (!selectedItems.get(position))
                selectedItems.put(position, true);
            else
                selectedItems.put(position, false);
            notifyItemChanged(position);
        }

        private void resetSelectedItem() {
            // A fresh array drops every flag, and all rows are rebound to clear their highlight.
            selectedItems = new SparseBooleanArray();
            notifyDataSetChanged();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            switch (viewType) {
                case VIEW_TYPE_DEVICE:
                    return new SetupDeviceViewHolder(parent, multiSelector, getActivity(), null);

                case VIEW_TYPE_DEVICE_JOB:
                    return new DeviceJobViewHolder(parent, multiSelector, device, getActivity(), selectionLivedData);
            }
            return null;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            if (position == 0) {
                ((SetupDeviceViewHolder) holder).setDevice(device, connectionStatus, false);

            } else {
                ((DeviceJobViewHolder) holder).setDeviceJob(deviceJobs.get(position - 1), selectedItems.get(position));
            }
        }

        @Override
        public int getItemCount() {
            // One more than the job count, for the header row.
            return deviceJobs.size() + 1;
        }

        @Override
        public int getItemViewType(int position) {
            if (isPositionHeader(position))
                return VIEW_TYPE_DEVICE;

            return VIEW_TYPE_DEVICE_JOB;
        }

        private boolean isPositionHeader(int position) {
            return position == 0;
        }
    }

}
