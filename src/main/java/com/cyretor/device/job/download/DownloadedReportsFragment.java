/*
 * Shows the downloaded reports of one device, chosen by the ID in its arguments, in a multi-select
 * list, and lets the user delete or share the selected ones. The list arrives through
 * setDeviceDownloads or through a DeviceDownloadListed bus event for the same device. Adapter
 * positions, multiSelector positions and indexes into deviceDownloads all refer to the same rows,
 * so the list and the adapter must change together. Deleting removes files, posts a
 * DeviceDownloadDelete event and drops the rows. Sharing gathers the report files, writes them
 * into one zip in a Zip folder and offers it through a chooser; zipFiles must run before
 * shareFiles reads zipFileName.
 */
package com.cyretor.device.job.download;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.ActionBar;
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
import com.cyretor.device.job.download.job.DeviceDownloadListJob;
import com.cyretor.device.job.live.ItemList;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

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
 * Fragment for showing a list of {@link DeviceDownload}s available for the selected {@link Device}.
 */
public class DownloadedReportsFragment extends MultiSelectListFragment
        implements DeviceJobWorkerFragment.RequiresDownloads {

    /**
     * Log tag for delete, share and delete-error messages.
     */
    private final static String TAG = "DownloadedReportsFrag";

    /**
     * Bundle key written by createArgs and read in onCreateView to find the device.
     */
    private final static String ARG_DEVICE_ID = "ARG_DEVICE_ID";

    /**
     * Base name of the archive when more than one download is selected, giving
     * "TrendDownloads.zip".
     */
    public static final String ZIP_NAME = "TrendDownloads";
    public static final String ZIP_EXTENSION = ".zip";

    private static final long MAX_SHARE_SIZE_BYTES = 10000000L;

    /**
     * Default bus, registered in onCreateView and unregistered in onDestroyView, so list events
     * are handled only while the view exists.
     */
    private EventBus eventBus;
    /**
     * Looked up by the argument ID; used to filter bus events, to get the connection status and to
     * locate the Zip folder beside its data directory.
     */
    private Device device;
    /**
     * Rows shown by the adapter; selected positions index straight into this list, so it must
     * match what the adapter last displayed.
     */
    private List<DeviceDownload> deviceDownloads;

    private DeviceDownloadAdapter deviceDownloadAdapter;
    /**
     * Parses the date string of a download as day/month/year with slashes;
     * DOWNLOAD_DIR_DATE_FORMAT rewrites it with dashes so the date can sit inside a file name
     * without making a path.
     */
    private static final DateFormat DATE_FORMAT = new SimpleDateFormat("dd/MM/yyyy", Locale.UK);
    private static final DateFormat DOWNLOAD_DIR_DATE_FORMAT = new SimpleDateFormat("dd-MM-yyyy", Locale.UK);
    /**
     * Set by zipFiles and read by shareFiles straight after; null or empty means there is no
     * archive to share.
     */
    private String zipFileName;

    public DownloadedReportsFragment() {
    }

    /**
     * @param deviceId to build args for
     * @return sets args required by this fragment
     */
    public static Bundle createArgs(final String deviceId) {
        // The returned bundle must be set as the fragment's arguments before the view is created,
        // because onCreateView reads the device ID from it.
        final Bundle args = new Bundle();
        args.putString(ARG_DEVICE_ID, deviceId);
        return args;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.multi_select_list, container, false);
        ButterKnife.bind(this, view);

        final Activity activity = getActivity();
        final App app = (App) activity.getApplication();
        // Registered here and unregistered in onDestroyView, so a recreated view registers again.
        eventBus = EventBus.getDefault();
        eventBus.register(this);

        final String deviceId = getArguments().getString(ARG_DEVICE_ID);
        // Resolves the device through the app's connectivity; all later device lookups use this
        // object.
        device = app.getConnectivity().getDevice(deviceId);

        // A list pushed by setDeviceDownloads before the view existed is kept; otherwise an empty
        // one lets getItemCount return 0.
        if(deviceDownloads == null) {
            deviceDownloads = new ArrayList<>(0);
        }

        LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
        multiSelectList.setLayoutManager(layoutManager);
        // The adapter gets the selection LiveData so each view holder can post the position it
        // toggled.
        deviceDownloadAdapter = new DeviceDownloadAdapter(selectionLivedData);

        multiSelectList.addItemDecoration(new DividerItemDecoration(activity, LinearLayoutManager.VERTICAL));
        multiSelectList.setAdapter(deviceDownloadAdapter);

        setupMultiSelect(savedInstanceState);

        // Updates the adapter when an item is selected
        selectionLivedData.observe(getViewLifecycleOwner(), position -> deviceDownloadAdapter.toggleSelectedItems(position));

        return view;
    }

    @Override
    protected boolean isListFor(final ItemList itemList) {
        // Tells the base class that this list serves only ItemList.Download.
        return ItemList.Download.equals(itemList);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (getActivity() != null) {
            // Assumes the hosting activity is a DeviceJobActivity with a support action bar.
            DeviceJobActivity activity = (DeviceJobActivity) getActivity();
            ActionBar supportActionBar = activity.getSupportActionBar();
            String title = getString(R.string.app_name);
            supportActionBar.setTitle(title);
        }
    }

    @Override
    public void onDestroyView() {
        eventBus.unregister(this);
        super.onDestroyView();
    }

    @Override
    public void setDeviceDownloads(final List<DeviceDownload> deviceDownloads) {
        // Keeps the caller's list itself; if called before onCreateView, the adapter is created
        // later and onCreateView keeps this list.
        this.deviceDownloads = deviceDownloads;

        if(deviceDownloadAdapter != null) {
            deviceDownloadAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Runs on the main thread because it updates the adapter.
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    @SuppressWarnings("unused")
    public void onDeviceDownloadListed(final DeviceDownloadListJob.DeviceDownloadListed deviceDownloadListed) {
        // Events for other devices are ignored, so only this device's list replaces the rows.
        if(device.getDeviceId().equals(deviceDownloadListed.getDevice().getDeviceId())) {
            setDeviceDownloads(deviceDownloadListed.getDeviceDownloads());
        }
    }

    @Override
    protected void onFinishActionMode() {
        // Clears every row highlight when the action mode ends.
        deviceDownloadAdapter.resetSelectedItem();
    }

    @Override
    protected boolean onActionItemClicked(MenuItem item) {
        List<Integer> selectedPositions = multiSelector.getSelectedPositions();

        // With no selection neither action runs and false is returned.
        if (selectedPositions != null && selectedPositions.size() > 0) {

            int id = item.getItemId();

            if (id == R.id.device_job_list_list_action_delete) {
                Log.d(TAG, "Deleting download(s)");

                // Deletes first, then ends the action mode so the selection is cleared.
                deleteDownloads(selectedPositions);
                finishActionMode();
                return true;

            } else if (id == R.id.device_job_list_list_action_share) {
                Log.d(TAG, "Sharing download(s)");
                ConnectionStatus connectionStatus = ((App) getActivity().getApplication()).getConnectivity().getConnectionStatus(device);

                // Sharing goes on only when this device is not Connected and the phone has an
                // active connected network; otherwise a dialog offers the Wi-Fi settings.
                if(connectionStatus != ConnectionStatus.Connected && isNetworkAvailable()) {

                    // If any selected download has Lt2 or Lt3 files, every file type is shared
                    // without asking; otherwise the user picks a type.
                    if (areLt2FilesPresent(selectedPositions) || areLt3FilesPresent(selectedPositions)) {
                        shareAllDownloads(selectedPositions);
                    } else {
                        displayShareDialogBox(selectedPositions);
                    }

                }else {
                    displayNotConnectedToInternetDialog();
                }

                // The action mode ends in both branches, including when only a dialog was shown.
                finishActionMode();
                return true;
            }
        }

        return false;
    }

    private void displayNotConnectedToInternetDialog(){

        // OK opens the system Wi-Fi settings; Cancel only closes the dialog.
        new AlertDialog.Builder(getActivity())
                .setMessage(getActivity().getResources().getString(R.string.share_warning))
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        startActivity(new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS));
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                })
                .show();

    }

    @Override
    protected int getActionMenuId() {
        return R.menu.device_download_list_action;
    }

    @Override
    protected String getActionModeTitle(int selected) {
        // Plural title with the count, e.g. 3 selected gives the plural form filled with 3.
        return getResources().getQuantityString(R.plurals.device_download_list_downloads, selected, selected);
    }

    private void deleteDownloads(List<Integer> selectedPositions) {
        // Downloads are resolved before any deletion, so positions still match the list.
        List<DeviceDownload> selectedDownloads = getSelectedDownloads(selectedPositions);
        List<DeviceDownload> deleted = new ArrayList<>(selectedPositions.size());


        // A failed delete is logged and skipped; only downloads whose delete returned are added.
        // Example: 3 selected, 1 throws, so 2 are posted and removed.
        for (DeviceDownload deviceDownload : selectedDownloads) {
            try {
                deviceDownload.delete();
                deleted.add(deviceDownload);
            } catch (IOException e) {
                Log.d(TAG, "Error deleting download", e);
            }
        }

        // With nothing deleted, no event is posted and the list is unchanged.
        if (deleted.size() > 0) {
            // Listeners receive only the downloads that were really deleted.
            eventBus.post(new DeviceDownloadDelete(device, deleted));
            deviceDownloads.removeAll(deleted);

            if (deviceDownloadAdapter != null) {
                deviceDownloadAdapter.notifyDataSetChanged();
            }
        }
    }

    private void displayShareDialogBox(final List<Integer> positions) {

        // Offers CSV and PDF only when some selected download has that type; "ALL FILES" is always
        // last. Example: CSV only gives ["CSV", "ALL FILES"].
        List<String> options = new ArrayList<>();

        if(areCsvFilesPresent(positions)){
            options.add("CSV");
        }

        if(arePdfFilesPresent(positions)){
            options.add("PDF");
        }
        options.add("ALL FILES");

        final CharSequence[] items = options.toArray(new CharSequence[options.size()]);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        builder.setItems(items, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {

                // The choice is matched by its label, so these strings must equal the ones added
                // above.
                if(items[item].toString().equals("CSV")){
                    shareCsvDownloads(positions);
                }else if(items[item].toString().equals("PDF")){
                    sharePdfDownloads(positions);
                }else {
                    shareAllDownloads(positions);
                }
            }
        });

        AlertDialog alertDialog = builder.create();

        alertDialog.show();

    }

    /**
     * True at the first selected download with PDF files; false for an empty selection.
     */
    private boolean arePdfFilesPresent(List<Integer> selectedPositions){
        boolean isPresent = false;
        List<DeviceDownload> selectedDownloads = getSelectedDownloads(selectedPositions);

        for(DeviceDownload deviceDownload : selectedDownloads){
            if(deviceDownload.hasPdfFiles()){
                isPresent = true;
                break;
            }
        }
        return isPresent;
    }

    /**
     * True at the first selected download with CSV files; false for an empty selection.
     */
    private boolean areCsvFilesPresent(List<Integer> selectedPositions){
        boolean isPresent = false;
        List<DeviceDownload> selectedDownloads = getSelectedDownloads(selectedPositions);

        for(DeviceDownload deviceDownload : selectedDownloads){
            if(deviceDownload.hasCsvFiles()){
                isPresent = true;
                break;
            }
        }
        return isPresent;
    }

    /**
     * True at the first selected download for which hasLt2Files returns true; false for an empty
     * selection.
     */
    private boolean areLt2FilesPresent(List<Integer> selectedPositions){
        boolean isPresent = false;
        List<DeviceDownload> selectedDownloads = getSelectedDownloads(selectedPositions);

        for(DeviceDownload deviceDownload : selectedDownloads){
            if(deviceDownload.hasLt2Files()){
                isPresent = true;
                break;
            }
        }
        return isPresent;
    }

    /**
     * True at the first selected download for which hasLt3Files returns true; false for an empty
     * selection.
     */
    private boolean areLt3FilesPresent(List<Integer> selectedPositions){
        boolean isPresent = false;
        List<DeviceDownload> selectedDownloads = getSelectedDownloads(selectedPositions);

        for(DeviceDownload deviceDownload : selectedDownloads){
            if(deviceDownload.hasLt3Files()){
                isPresent = true;
                break;
            }
        }
        return isPresent;
    }

    /**
     * For each download, in selection order, adds its PDF, CSV, Lt2 and Lt3 files, then zips and
     * shares them all as one archive.
     */
    private void shareAllDownloads(List<Integer> selectedPositions) {
        List<DeviceDownload> selectedDownloads = getSelectedDownloads(selectedPositions);
        ArrayList<File> sendFiles = new ArrayList<>(selectedPositions.size());

        for (DeviceDownload selectedDownload : selectedDownloads) {
            addPdfFiles(sendFiles, selectedDownload, 0L);
            addCsvFiles(sendFiles, selectedDownload, 0L);
            addLt2Files(sendFiles, selectedDownload, 0L);
            addLt3Files(sendFiles, selectedDownload, 0L);
        }

        shareFiles(sendFiles, selectedPositions);
    }

    /**
     * Shares only PDF files of the selection in one archive.
     */
    private void sharePdfDownloads(List<Integer> selectedPositions) {
        List<DeviceDownload> selectedDownloads = getSelectedDownloads(selectedPositions);
        ArrayList<File> sendFiles = new ArrayList<>(selectedPositions.size());

        for (DeviceDownload selectedDownload : selectedDownloads) {
            addPdfFiles(sendFiles, selectedDownload, 0L);
        }
        shareFiles(sendFiles, selectedPositions);
    }

    /**
     * Shares only CSV files of the selection in one archive.
     */
    private void shareCsvDownloads(List<Integer> selectedPositions) {
        List<DeviceDownload> selectedDownloads = getSelectedDownloads(selectedPositions);
        ArrayList<File> sendFiles = new ArrayList<>(selectedPositions.size());

        for (DeviceDownload selectedDownload : selectedDownloads) {
            addCsvFiles(sendFiles, selectedDownload, 0L);
        }

        shareFiles(sendFiles, selectedPositions);
    }

    private void shareLt2Downloads(List<Integer> selectedPositions) {
        List<DeviceDownload> selectedDownloads = getSelectedDownloads(selectedPositions);
        ArrayList<File> sendFiles = new ArrayList<>(selectedPositions.size());

        for (DeviceDownload selectedDownload : selectedDownloads) {
            addLt2Files(sendFiles, selectedDownload, 0L);
        }

        shareFiles(sendFiles, selectedPositions);
    }

    private void shareLt3Downloads(List<Integer> selectedPositions) {
        List<DeviceDownload> selectedDownloads = getSelectedDownloads(selectedPositions);
        ArrayList<File> sendFiles = new ArrayList<>(selectedPositions.size());

        for (DeviceDownload selectedDownload : selectedDownloads) {
            addLt3Files(sendFiles, selectedDownload, 0L);
        }

        shareFiles(sendFiles, selectedPositions);
    }

    /**
     * The archive is written first. Nothing is shared when it has no name, or failed to write.
     */
    private void shareFiles(List<File> sendFiles, List<Integer> selectedPositions) {
        // Must run first: it writes the archive and sets zipFileName, and returns the Zip folder
        // that holds it.
        File parentDir = zipFiles(sendFiles, selectedPositions);
        if (!TextUtils.isEmpty(zipFileName)) {

            // Rebuilds the same path the archive was written to.
            File fileWithinMyDir = new File(parentDir.getAbsolutePath(), zipFileName);

            Intent intent = new Intent();
            intent.setType("application/zip");
            intent.setAction(Intent.ACTION_SEND);
            // The archive is sent as a content URI under the provider authority from resources,
            // not as a raw file path.
            intent.putExtra(Intent.EXTRA_STREAM,
                    FileProvider.getUriForFile(getContext(), getString(R.string.file_provider_authorities), fileWithinMyDir));
            intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.device_job_download_email_subject));
            // The chooser title uses the singular form because exactly one archive is sent.
            startActivityForResult(Intent.createChooser(intent, getResources().getQuantityString(R.plurals.device_download_list_list_title_share, 1, 1)), 12345);
        }
    }

    private File zipFiles(List<File> sendFiles, List<Integer> selectedPositions) {
        // Writes the archive into a Zip folder beside the device's data directory and returns that
        // folder.
        File dataFile = device.getDataDirectory();
        // Example: a data directory ".../A/data" gives the folder ".../A/Zip".
        File zipDir = new File(dataFile.getParentFile() + "/Zip/");
        zipDir.mkdirs();
        File[] files = zipDir.listFiles();

        // Deletes the files already in the folder, so earlier archives do not pile up.
        for (File f : files) {
            f.delete();
        }

        try {
            //get the folder date
            Date date = DATE_FORMAT.parse(deviceDownloads.get(selectedPositions.get(0)).getDate());
            String zipDate = DOWNLOAD_DIR_DATE_FORMAT.format(date);

            // One selection gives "name-date-time.zip", e.g. name "R1" and time "1200" give "R1-"
            // plus the dashed date plus "-1200.zip".
            if(selectedPositions.size() == 1){
                zipFileName = deviceDownloads.get(selectedPositions.get(0)).getName() + "-" +
                        zipDate + "-" + deviceDownloads.get(selectedPositions.get(0)).getTime() + ZIP_EXTENSION;

            }else {
                // Several selections share one fixed name, "TrendDownloads.zip".
                zipFileName = ZIP_NAME + ZIP_EXTENSION;
            }

        } catch (ParseException e) {
            e.printStackTrace();
        }

        File zipSubDir = new File(zipDir.getAbsolutePath(), zipFileName);
        String subPath = zipSubDir.getAbsolutePath();
        ZipOutputStream zos = null;
        try {
            // The stream is closed in finally whether or not zipping succeeds; an error in either
            // leaves no archive name.
            zos = new ZipOutputStream(new FileOutputStream(subPath));
            // Hands the collected files, the target path, the open stream and the device to
            // FileUtils.zipDirectory, which writes the entries.
            FileUtils.zipDirectory(sendFiles, subPath, zos, device);
        } catch (IOException e) {
            e.printStackTrace();
            // No name, so the caller shares no broken archive.
            zipFileName = null;
        } finally {
            if (zos != null) {
                try {
                    zos.close();
                } catch (IOException e) {
                    // A failed close also clears the name, so shareFiles sends nothing.
                    zipFileName = null;
                }
            }
        }

        // The folder is returned even on failure; callers decide by zipFileName.
        return zipDir;
    }

    /**
     * Adds the download's PDF zip files that exist and are non-empty.
     */
    private void addPdfFiles(List<File> sendFiles, DeviceDownload selectedDownload, long bytesSize) {
        List<File> pdfZipFiles = selectedDownload.getPdfZipFiles();
        addFiles(pdfZipFiles, sendFiles, bytesSize);
    }

    /**
     * Adds the download's CSV zip files that exist and are non-empty.
     */
    private void addCsvFiles(List<File> sendFiles, DeviceDownload selectedDownload, long bytesSize) {
        List<File> csvZipFiles = selectedDownload.getCsvZipFiles();
        addFiles(csvZipFiles, sendFiles, bytesSize);
    }

    /**
     * Adds the download's Lt2 zip files that exist and are non-empty.
     */
    private void addLt2Files(List<File> sendFiles, DeviceDownload selectedDownload, long bytesSize) {
        List<File> lt2ZipFiles = selectedDownload.getLt2ZipFiles();
        addFiles(lt2ZipFiles, sendFiles, bytesSize);
    }

    /**
     * Adds the download's Lt3 zip files that exist and are non-empty.
     */
    private void addLt3Files(List<File> sendFiles, DeviceDownload selectedDownload, long bytesSize) {
        List<File> lt3ZipFiles = selectedDownload.getLt3ZipFiles();
        addFiles(lt3ZipFiles, sendFiles, bytesSize);
    }

    private void addFiles(List<File> zipFiles, List<File> sendFiles, long bytesSize) {
        if (zipFiles != null && zipFiles.size() > 0) {
            for (File f : zipFiles) {
                // Skips null entries and files whose length is 0, which also covers missing files.
                // Example: [a of 10 bytes, b of 0 bytes, null] adds only a.
                if (f != null && f.length() > 0) {
                    sendFiles.add(f);
                }
            }
        }
    }

    private boolean isNetworkAvailable() {
        // True only when an active network exists and reports connected, whatever its type.
        ConnectivityManager connectivityManager = (ConnectivityManager) getActivity().getSystemService(Activity.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
        if(activeNetwork != null && activeNetwork.isConnected()){
            return true;
        }else {
            return false;
        }
    }

    /**
     * Maps positions to downloads in selection order and skips null positions; the result does not
     * change when the list changes later.
     */
    private List<DeviceDownload> getSelectedDownloads(List<Integer> selectedPositions) {
        List<DeviceDownload> selectedDownloads = new ArrayList<>(selectedPositions.size());
        for (Integer position : selectedPositions) {
            if (position != null) {
                selectedDownloads.add(deviceDownloads.get(position));
            }
        }
        return selectedDownloads;
    }

    /**
     * Bus event carrying the device and the downloads that were actually deleted.
     */
    static public class DeviceDownloadDelete extends DeviceDownloadsUpdated {

        public DeviceDownloadDelete(final Device device, final List<DeviceDownload> deviceDownloads) {
            super(device, deviceDownloads);
        }

    }

    /**
     * Reads the outer deviceDownloads directly, so the item count and rows follow whatever list
     * the fragment holds.
     */
    public class DeviceDownloadAdapter extends RecyclerView.Adapter<DeviceDownloadViewHolder> {
        /**
         * Position to highlighted flag; positions never set read as false.
         */
        private SparseBooleanArray selectedItems;
        private MutableLiveData<Integer> selectionLivedData;

        public DeviceDownloadAdapter(MutableLiveData<Integer> selectionLiveData) {
            this.selectedItems = new SparseBooleanArray();
            this.selectionLivedData = selectionLiveData;
        }

        /**
         * Flips the highlight of one row and redraws only that row; the first toggle of a position
         * sets it true.
         */
        private void toggleSelectedItems(int pos) {

            // Updates the selection state
            if (!selectedItems.get(pos)) {
                selectedItems.put(pos, true);
            }
            else {
                selectedItems.put(pos, false);
            }

            // Updates the view
            notifyItemChanged(pos);
        }

        private void resetSelectedItem() {
            // A new empty array drops every highlight, then all rows are rebound.
            selectedItems = new SparseBooleanArray();
            notifyDataSetChanged();
        }

        @Override
        public DeviceDownloadViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Each holder shares the fragment's multiSelector and the selection LiveData.
            return new DeviceDownloadViewHolder(parent, multiSelector, getActivity(), selectionLivedData);
        }

        @Override
        public void onBindViewHolder(DeviceDownloadViewHolder holder, int position) {
            DeviceDownload deviceDownload = deviceDownloads.get(position);
            // Binds the download with its highlight flag, false unless toggled on.
            holder.setDeviceDownload(deviceDownload, selectedItems.get(position));
        }

        @Override
        public int getItemCount() {
            return deviceDownloads.size();
        }
    }

}
