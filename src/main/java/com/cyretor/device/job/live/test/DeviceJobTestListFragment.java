/*
 * Shows the tests of one device job in a multi-select list and lets the user pick tests to request
 * report downloads for. The job name comes from the fragment arguments, while the device, job and
 * connectivity are injected through setDeviceJobAndConnectivity. When the view is built, the
 * fragment subscribes to the event bus and starts an FTP download of the test list. Bus events
 * then replace, insert into or refresh that list. Selection taps flow from the view holders
 * through a LiveData position back into the adapter's highlight state.
 */
package com.cyretor.device.job.live.test;

import android.os.Bundle;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.MutableLiveData;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.ButterKnife;

import com.cyretor.R;
import com.cyretor.app.App;
import com.cyretor.app.DividerItemDecoration;
import com.cyretor.app.MultiSelectListFragment;
import com.cyretor.connectivity.Connectivity;
import com.cyretor.device.Device;
import com.cyretor.device.job.DeviceDownloadRequest;
import com.cyretor.device.job.DeviceJobWorkerFragment;
import com.cyretor.device.job.download.job.DownloadDeviceJobListJob;
import com.cyretor.device.job.live.DeviceJob;
import com.cyretor.device.job.live.ItemList;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.util.ArrayList;
import java.util.List;

public class DeviceJobTestListFragment extends MultiSelectListFragment
        implements DeviceJobWorkerFragment.RequiresJobTests {

    private static final String TAG                = "DeviceJobTestListFragme";
    private static final String ARG_JOB_NAME       = "ARG_JOB_NAME";

    /**
     * The inner adapter reads this field directly, so replacing it when a download arrives, or
     * inserting into it, is enough before notifying the adapter.
     */
    private List<DeviceJobTest>   deviceJobTests;
    private EventBus              eventBus;
    private Device                device;
    private DeviceJob             deviceJob;
    private String                jobName;
    private Connectivity connectivity;
    private DeviceJobTestsAdapter deviceJobTestsAdapter;

    /**
     * Stores the job's report name, which onCreate reads back as the job name used to locate the
     * job's FTP directory.
     */
    public static Bundle createArgs(DeviceJob deviceJob) {
        Bundle args = new Bundle();

        args.putString(ARG_JOB_NAME, deviceJob.getReportName());

        return args;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        jobName = getArguments().getString(ARG_JOB_NAME);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.multi_select_list, container, false);
        ButterKnife.bind(this, rootView);

        FragmentActivity activity = getActivity();

        eventBus = EventBus.getDefault();
        // Registered here and unregistered in onDestroyView, so bus events reach this fragment
        // only while its view exists.
        eventBus.register(this);

        // A list kept from an earlier view of this fragment is reused; otherwise it starts empty,
        // so getItemCount returns 0 until a download lands.
        if (deviceJobTests == null) {
            deviceJobTests = new ArrayList<>(0);
        }

        LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
        multiSelectList.setLayoutManager(layoutManager);
        deviceJobTestsAdapter = new DeviceJobTestsAdapter(selectionLivedData);

        RecyclerView.ItemDecoration dividerItemDecoration = new DividerItemDecoration(activity, LinearLayoutManager.VERTICAL);
        multiSelectList.addItemDecoration(dividerItemDecoration);

        multiSelectList.setAdapter(deviceJobTestsAdapter);

        setupMultiSelect(savedInstanceState);

        // setDeviceJobAndConnectivity must already have run, because the download check
        // dereferences connectivity and device.
        loadDeviceJobTests();

        // View holders post the tapped adapter position, and toggling it here flips that row's
        // highlight; observation ends with the view lifecycle.
        selectionLivedData.observe(getViewLifecycleOwner(), position -> {
            deviceJobTestsAdapter.toggleSelectedItems(position);
        });

        return rootView;
    }

    @Override
    public void onDestroyView() {
        eventBus.unregister(this);

        super.onDestroyView();
    }

    @Override
    public String getJobName() {
        return jobName;
    }

    @Override
    public void setDeviceJobAndConnectivity(Device device, DeviceJob deviceJob,
                                            Connectivity connectivity) {
        this.device = device;
        this.deviceJob = deviceJob;
        this.connectivity = connectivity;
    }

    private void loadDeviceJobTests() {
        App application = (App) getActivity().getApplication();

        if (application != null) {
            // Downloads only while Wi-Fi is connected to this device; otherwise no job is queued
            // and the list keeps its current contents.
            if (connectivity.isWiFiConnectedTo(device)) {
                Log.d(TAG, "Starting job test download");
                application.getJobManager().addJobInBackground(new DownloadDeviceJobTestListJob(device, getJobName()));
            }
        }
    }

    @SuppressWarnings("unused")
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onDeviceJobListError(DownloadDeviceJobListJob.DeviceJobListError event) {
        // A job-list download error triggers a fresh test-list download attempt, subject to the
        // same Wi-Fi check.
        loadDeviceJobTests();
    }

    @SuppressWarnings("unused")
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onDownloadedDeviceJobTestList(DownloadDeviceJobTestListJob.DeviceJobTestListDownloaded event) {
        Device device = event.getDevice();
        // Results for other devices travel on the same bus, so a result is applied only when the
        // device IDs match.
        if (this.device.getDeviceId().equals(device.getDeviceId())) {
            deviceJobTests = event.getDeviceJobTests();

            // Guards against a result arriving before onCreateView has created the adapter.
            if (deviceJobTestsAdapter != null) {
                deviceJobTestsAdapter.notifyDataSetChanged();
            }
        }
    }

    @SuppressWarnings("unused")
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onDeviceJobTestEvent(DeviceJobTestAdded event) {
        int i = event.getIndex();
        // The index must lie between 0 and the current size; notifyItemInserted then animates only
        // that row.
        deviceJobTests.add(i, event.getDeviceJobTest());
        deviceJobTestsAdapter.notifyItemInserted(i);
    }

    @SuppressWarnings("unused")
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onDeviceJobTestEvent(DeviceJobTestUpdated event) {
        // The list itself is left unchanged and only this row is rebound, so the test object at
        // that index must already hold the new state.
        deviceJobTestsAdapter.notifyItemChanged(event.getIndex());
    }

    @Override
    protected String getActionModeTitle(int numSelected) {
        // The count both picks the plural form and fills it in; for example, 3 selected uses the
        // form for 3 with 3 inserted.
        return getResources().getQuantityString(R.plurals.device_job_list_tests,
                numSelected,
                numSelected);
    }

    @Override
    protected void onFinishActionMode() {
        deviceJobTestsAdapter.resetSelectedItem();
    }

    @Override
    protected boolean isListFor(ItemList itemList) {
        // Matches only ItemList.Test, the tag that this list's view holders attach to the
        // selection and action-mode events they post.
        return ItemList.Test.equals(itemList);
    }

    @Override
    protected int getActionMenuId() {
        return R.menu.device_job_list_action;
    }

    @Override
    public boolean onActionItemClicked(MenuItem item) {
        int id = item.getItemId();

        // Only the download action is handled here; any other item returns false and is left
        // unconsumed.
        if (id == R.id.device_job_list_list_action_download) {
            List<Integer> selectedPositions = multiSelector.getSelectedPositions();
            if (selectedPositions != null &&
                    selectedPositions.size() > 0) {
                Log.d(TAG, "Downloading reports for test(s)");

                // Positions from the multi-selector index into deviceJobTests, so they hold only
                // while the list is unchanged since selection; null entries are skipped.
                DeviceDownloadRequest event = DeviceDownloadRequest.forJobTests(device, deviceJob);
                for (Integer i : selectedPositions) {
                    if (i != null) {
                        DeviceJobTest selected = deviceJobTests.get(i);
                        event.addDeviceJobTest(selected);
                    }
                }
                eventBus.post(event);

                // Ending the action mode also clears the row highlights through
                // onFinishActionMode.
                finishActionMode();

                return true;
            }
        }

        return false;
    }

    /**
     * Keeps its own highlight marks, keyed by adapter position, separately from the
     * multi-selector's selection.
     */
    public class DeviceJobTestsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private MutableLiveData<Integer>    selectionLivedData;
        private SparseBooleanArray selectedItems;

        public DeviceJobTestsAdapter(MutableLiveData<Integer> selectionLivedData) {
            this.selectionLivedData = selectionLivedData;
            this.selectedItems = new SparseBooleanArray();
        }

        public void toggleSelectedItems(int i)
        {
            // SparseBooleanArray.get returns false for absent keys, so a position that was never
            // toggled becomes selected on its first toggle.
            if(!this.selectedItems.get(i))
            {
                this.selectedItems.put(i, true);
            }
            else
            {
                this.selectedItems.put(i, false);
            }
            notifyItemChanged(i);
        }

        public void resetSelectedItem()
        {
            // A fresh array drops every mark at once, and the full refresh rebinds all visible
            // rows without highlight.
            this.selectedItems = new SparseBooleanArray();
            notifyDataSetChanged();
        }

        @Override
        public DeviceJobTestViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new DeviceJobTestViewHolder(parent, multiSelector, getActivity(), this.selectionLivedData);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            DeviceJobTestViewHolder deviceJobTestViewHolder = (DeviceJobTestViewHolder) holder;
            DeviceJobTest deviceJobTest = deviceJobTests.get(position);
            // Positions that were never toggled read as false and bind unhighlighted.
            deviceJobTestViewHolder.setDeviceJobTest(deviceJobTest, selectedItems.get(position));
        }

        @Override
        public int getItemCount() {
            return deviceJobTests.size();
        }
    }
}
