/*
 * Shows the files of one device download as a multi-select list, with a heading row for each job
 * followed by a row for each of its files, and lets the user share the chosen files as one zip
 * archive. onCreateView reads the arguments built by createArgs, looks up the device, registers
 * with the default EventBus (unregistered in onDestroyView) and links the adapter to the shared
 * selection LiveData. The download arrives later through setDeviceDownload, and until then the
 * list has no rows. Sharing goes from onActionItemClicked through getSelectedFiles, addFile and
 * zipFiles, then hands a FileProvider URI to a chooser.
 */
package com.cyretor.device.job.download;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;
import androidx.lifecycle.MutableLiveData;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.ButterKnife;

import com.cyretor.R;
import com.cyretor.app.App;
import com.cyretor.app.DividerItemDecoration;
import com.cyretor.app.FileUtils;
import com.cyretor.app.MultiSelectListFragment;
import com.cyretor.connectivity.ConnectionStatus;
import com.cyretor.device.Device;
import com.cyretor.device.job.DeviceJobActivity;
import com.cyretor.device.job.DeviceJobWorkerFragment;
import com.cyretor.device.job.download.DeviceDownload.DeviceDownloadJob;
import com.cyretor.device.job.live.ItemList;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.zip.ZipOutputStream;

/**
 * Implements RequiresDownload so the worker can read the download name, date and time from this
 * fragment and pass the matching DeviceDownload back through setDeviceDownload.
 */
public class DownloadedDataFragment extends MultiSelectListFragment implements DeviceJobWorkerFragment.RequiresDownload {

    private static final String TAG = "DownloadedDataFragment";

    private static final String ARG_DEVICE_ID = "ARG_DEVICE_ID";
    private static final String ARG_DOWNLOAD_NAME = "ARG_DOWNLOAD_NAME";
    private static final String ARG_DOWNLOAD_DATE = "ARG_DOWNLOAD_DATE";
    private static final String ARG_DOWNLOAD_TIME = "ARG_DOWNLOAD_TIME";
    private Device device;
    private String downloadName;
    private String downloadDate;
    private String downloadTime;
    private DeviceJobDownloadAdapter deviceJobDownloadAdapter;
    private DeviceDownload deviceDownload;
    private String zipFileName;

    /**
     * DATE_FORMAT parses the download date in the dd/MM/yyyy form it is stored in.
     * DOWNLOAD_DIR_DATE_FORMAT rewrites it with dashes, because slashes would act as path
     * separators inside the archive file name.
     */
    private static final DateFormat DATE_FORMAT = new SimpleDateFormat("dd/MM/yyyy", Locale.UK);
    private static final DateFormat DOWNLOAD_DIR_DATE_FORMAT = new SimpleDateFormat("dd-MM-yyyy", Locale.UK);
    private EventBus eventBus;

    /**
     * The keys set here are read back in onCreateView, so both places must use the same constants.
     */
    public static Bundle createArgs(String deviceId, String downloadName, String downloadDate, String downloadTime) {

        Bundle args = new Bundle();
        args.putString(ARG_DEVICE_ID, deviceId);
        args.putString(ARG_DOWNLOAD_NAME, downloadName);
        args.putString(ARG_DOWNLOAD_DATE, downloadDate);
        args.putString(ARG_DOWNLOAD_TIME, downloadTime);

        return args;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.multi_select_list, container, false);
        ButterKnife.bind(this, view);

        Activity activity = getActivity();
        App application = (App) activity.getApplication();

        // Registering each time the view is created matches the unregister in onDestroyView, so
        // registrations never pile up across view rebuilds.
        eventBus = EventBus.getDefault();
        eventBus.register(this);

        String deviceId = getArguments().getString(ARG_DEVICE_ID);
        // The device is used later for its connection status when sharing and for the data
        // directory that the Zip folder sits beside.
        device = application.getConnectivity().getDevice(deviceId);

        downloadName = getArguments().getString(ARG_DOWNLOAD_NAME);
        downloadDate = getArguments().getString(ARG_DOWNLOAD_DATE);
        downloadTime = getArguments().getString(ARG_DOWNLOAD_TIME);

        LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
        multiSelectList.setLayoutManager(layoutManager);

        deviceJobDownloadAdapter = new DeviceJobDownloadAdapter(selectionLivedData);
        multiSelectList.addItemDecoration(new DividerItemDecoration(activity, LinearLayoutManager.VERTICAL));

        multiSelectList.setAdapter(deviceJobDownloadAdapter);
        setupMultiSelect(savedInstanceState);

        // Each position posted to the shared LiveData flips the highlight of that row in the
        // adapter.
        selectionLivedData.observe(getViewLifecycleOwner(), position -> deviceJobDownloadAdapter.toggleSelectedItems(position));

        return view;
    }

    @Override
    public void onDestroyView() {

        eventBus.unregister(this);

        super.onDestroyView();
    }

    @Override
    public String getDownloadName() {
        return downloadName;
    }

    @Override
    public String getDownloadDate() {
        return downloadDate;
    }

    @Override
    public String getDownloadTime() {
        return downloadTime;
    }

    /**
     * Can be called before the view exists or after the fragment is detached; the adapter refresh
     * and title update are skipped in those cases. The download is null while the downloads are
     * not yet listed, and then the title is left as it is.
     */
    @Override
    public void setDeviceDownload(DeviceDownload deviceDownload) {

       this.deviceDownload = deviceDownload;

        if (deviceJobDownloadAdapter != null) {
            deviceJobDownloadAdapter.notifyDataSetChanged();
        }

        if (getActivity() != null && deviceDownload != null) {
            ((DeviceJobActivity)getActivity()).getSupportActionBar().setTitle(deviceDownload.getName());
        }
    }

    @Override
    protected void onFinishActionMode() {
        // Clears the adapter's highlights when action mode ends, so rows don't stay marked after
        // the multiSelector is reset.
        deviceJobDownloadAdapter.resetSelectedItem();
    }

    @Override
    protected boolean onActionItemClicked(MenuItem item) {

        List<Integer> selections = multiSelector.getSelectedPositions();
        // With nothing selected the click is not consumed and false is returned.
        if (selections != null && selections.size() > 0) {

            int itemId = item.getItemId();
            if (itemId == R.id.device_job_list_list_action_share) {

                Log.d(TAG, "Sharing download file(s)");

                App app = (App)getActivity().getApplication();
                if (app.getConnectivity().getConnectionStatus(device) == ConnectionStatus.Connected) {
                    displayNotConnectedToInternetDialog();
                } else {
                    shareDownloads(selections);
                }

                // Action mode ends whether the dialog was shown or the share started, which also
                // clears the highlights through onFinishActionMode.
                finishActionMode();

                return true;
            }
        }

        return false;
    }

    @Override
    protected String getActionModeTitle(int numSelected) {
        return getResources().getQuantityString(R.plurals.device_job_download_list_downloads, numSelected, numSelected);
    }

    @Override
    protected boolean isListFor(ItemList itemList) {
        // Tells the base class that this list handles the DownloadFile item list.
        return ItemList.DownloadFile.equals(itemList);
    }

    private void displayNotConnectedToInternetDialog() {

        new AlertDialog.Builder(getActivity())
                .setMessage(getString(R.string.share_warning))
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // OK opens the system Wi-Fi settings; Cancel only dismisses the dialog.
                        startActivity(new Intent (Settings.ACTION_WIFI_SETTINGS));
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) { }
                })
                .show();
    }

    public class DeviceJobDownloadAdapter extends RecyclerView.Adapter<DeviceDownloadJobBaseViewHolder> {
        private static final int VIEW_TYPE_HEADING = 0;
        private static final int VIEW_TYPE_FILE = 1;

        /**
         * Holds the highlight state per adapter position. A position that was never set reads as
         * false.
         */
        private SparseBooleanArray selectedItems;
        private MutableLiveData<Integer> selectionLivedData;

        public DeviceJobDownloadAdapter(MutableLiveData<Integer> selectionLivedData) {
            selectedItems = new SparseBooleanArray();
            this.selectionLivedData = selectionLivedData;
        }

        private void toggleSelectedItems(int position) {

            // Flips the stored flag, then rebinds only that row so its view shows the new state.
            if (!selectedItems.get(position)) {
                selectedItems.put(position, true);
            } else {
                selectedItems.put(position,false);
            }

            notifyItemChanged(position);
        }

        private void resetSelectedItem() {
            // Swapping in a new empty array and rebinding every row removes all highlights at
            // once.
            selectedItems = new SparseBooleanArray();
            notifyDataSetChanged();
        }

        @Override
        public DeviceDownloadJobBaseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

            switch (viewType) {
                case VIEW_TYPE_HEADING:
                    return new DeviceDownloadJobBaseViewHolder.DeviceDownloadJobViewHolder(parent, multiSelector, true, getActivity(), selectionLivedData);

                case VIEW_TYPE_FILE:
                    return new DeviceDownloadJobBaseViewHolder.DeviceDownloadJobFileViewHolder(parent, multiSelector, getActivity(), selectionLivedData);
            }

            // getItemViewType only ever returns the two types above, so this null is not reached
            // in normal use.
            return null;
        }

        @Override
        public int getItemViewType(int position) {
            return isJob(position) ? VIEW_TYPE_HEADING : VIEW_TYPE_FILE;
        }

        @Override
        public void onBindViewHolder(@NonNull DeviceDownloadJobBaseViewHolder holder, int position) {

            // The casts below depend on getItemViewType using the same isJob test, so each holder
            // matches its row kind.
            if (isJob(position)) {
                DeviceDownloadJob job = getJob(position);
                ((DeviceDownloadJobBaseViewHolder.DeviceDownloadJobViewHolder)holder).setDeviceDownloadJob(job, selectedItems.get(position));
            } else {
                File selectedFile = getFile(position);
                ((DeviceDownloadJobBaseViewHolder.DeviceDownloadJobFileViewHolder)holder).setDeviceDownloadJobFile(selectedFile, selectedItems.get(position));
            }
        }

        @Override
        public int getItemCount() {

            // Before setDeviceDownload supplies a download the list is empty, which also keeps
            // getJob, isJob and getFile from reading a null download.
            if (deviceDownload == null) {
                return 0;
            }

            List<DeviceDownloadJob> jobs = deviceDownload.getJobs();

            // One heading row per job plus one row per file
            int itemCount = jobs.size();

            for (DeviceDownloadJob job : jobs) {
                itemCount += job.getNumberOfFiles();
            }

            return itemCount;
        }

        /**
         * Walks the jobs, with index ending on each job's heading position. Example: job A has 2
         * files and job B has 1, giving rows 0 (A), 1 and 2 (A's files), 3 (B) and 4 (B's file).
         * For position 3, index goes 0, then 2 after A's files, then 3, which matches and returns
         * B.
         */
        private DeviceDownloadJob getJob(int position) {

            int index = -1;
            for (DeviceDownloadJob job : deviceDownload.getJobs()) {

                if (++index == position) {
                    return job;
                }

                index += job.getNumberOfFiles();
            }

            return null;
        }

        /**
         * Uses the same row layout as getJob but stops early once index falls inside a job's file
         * rows. Example with A (2 files) and B (1 file): for index 2, currentIndex becomes 0 (not
         * a match), then 2, and since 2 >= 2 the row is a file.
         */
        private boolean isJob(int index) {

            int currentIndex = -1;
            for (DeviceDownloadJob job : deviceDownload.getJobs()) {

                currentIndex++;

                if (currentIndex == index) {
                    return true;
                }

                currentIndex += job.getNumberOfFiles();

                if (currentIndex >= index) {
                    return false;
                }
            }

            // Reached only when index is beyond every row, and then it counts as a file row.
            return false;
        }
    }

    /**
     * Turns a list position into a file using the heading-plus-files layout. Example with A (2
     * files) and B (1 file): for position 4, A's heading is 0 and 4 > 0 + 2, so currentIndex moves
     * to 2. B's heading is 3 and 4 <= 3 + 1, so the result is B's file 4 - 3 - 1 = 0. Heading rows
     * and positions past the end give null.
     */
    private File getFile(int index) {

        int currentIndex = -1;
        for (DeviceDownloadJob job : deviceDownload.getJobs()) {

            currentIndex++;

            // The position of a job heading has no file
            if (currentIndex == index) {
                return null;
            }

            if (index <= currentIndex + job.getNumberOfFiles()) {
                return job.getFile(index - currentIndex - 1);
            }

            currentIndex += job.getNumberOfFiles();
        }

        return null;
    }

    @Override
    protected int getActionMenuId() {
        return R.menu.device_job_download_list_action;
    }

    private void shareDownloads(List<Integer> selections) {

        List<File> files = getSelectedFiles(selections);
        // Sized for the selection count, since each selected row gives at most one file.
        List<File> selectedFiles = new ArrayList<>(selections.size());

        // Selected heading rows give null from getFile, and addFile drops them along with empty
        // files.
        for (File file : files) {
            addFile(selectedFiles, file);
        }

        int fileCount = selectedFiles.size();
        if (fileCount > 0) {

            File dir = zipFiles(selectedFiles);

            // zipFileName is null when writing or closing the archive failed, and then nothing is
            // shared.
            if (!TextUtils.isEmpty(zipFileName)) {

                File zipFile = new File(dir, zipFileName);

                Intent shareIntent = new Intent();
                shareIntent.setType("application/zip");
                shareIntent.setAction(Intent.ACTION_SEND);

                Uri uri = FileProvider.getUriForFile(getContext(), getString(R.string.file_provider_authorities), zipFile);
                shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                // Lets the app picked in the chooser read the content URI without needing storage
                // permission.
                shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                startActivityForResult(Intent.createChooser(shareIntent,
                        getResources().getQuantityString(
                                R.plurals.device_download_list_list_title_share,
                                fileCount, fileCount)),
                        12345);
            }
        }
    }

    /**
     * Builds one archive of the given files in a "Zip" folder beside the device data directory and
     * returns that folder. The archive name is left in zipFileName for the caller.
     */
    private File zipFiles(List<File> selectedFiles) {

        String filePath;

        // The archive folder sits next to the device data directory. Its existing files are
        // deleted first, so earlier archives do not build up there.
        File zipDir = new File(device.getDataDirectory().getParentFile() + "/Zip/");
        zipDir.mkdirs();

        for (File child : zipDir.listFiles()) {
            child.delete();
        }

        try {
            // The archive name joins the download name, the dashed date and the download time. If
            // the date fails to parse, zipFileName keeps whatever value it had before.
            Date date = DATE_FORMAT.parse(deviceDownload.getDate());
            String dateString = DOWNLOAD_DIR_DATE_FORMAT.format(date);

            zipFileName = deviceDownload.getName() + "-" + dateString +
                    "-" + deviceDownload.getTime() + DownloadedReportsFragment.ZIP_EXTENSION;

        } catch (ParseException e) {
            e.printStackTrace();
        }

        filePath = new File(zipDir, zipFileName).getAbsolutePath();

        ZipOutputStream zipOutputStream = null;
        try {
            // The stream is closed in finally whether or not zipping succeeded. A failed close
            // also clears zipFileName, because the archive may be incomplete.
            zipOutputStream = new ZipOutputStream(new FileOutputStream(filePath));
            FileUtils.zipDirectory(selectedFiles, filePath, zipOutputStream, device);
        } catch (IOException e) {
            e.printStackTrace();
            // No name, so the caller shares no broken archive.
            zipFileName = null;
        } finally {
            if (zipOutputStream != null) {
                try {
                    zipOutputStream.close();
                } catch (IOException e) {
                    zipFileName = null;
                }
            }
        }

        // The folder is returned even after a failure; the caller decides whether to share by
        // checking zipFileName.
        return zipDir;

    }

    private void addFile(List<File> selectedFiles, File file) {

        // Skips nulls from heading rows and zero-length files, so empty entries never go into the
        // archive.
        if (file != null && file.length() > 0) {
            selectedFiles.add(file);
        }
    }

    private List<File> getSelectedFiles(List<Integer> selections) {

        List<File> files = new ArrayList<>(selections.size());

        for (Integer position : selections) {
            // Null positions are skipped, but heading positions still add a null that addFile
            // later drops.
            if (position != null) {
                files.add(getFile(position));
            }
        }

        return files;
    }
}
