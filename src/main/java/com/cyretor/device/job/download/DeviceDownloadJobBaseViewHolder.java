/*
 * Shows download jobs and their files as RecyclerView rows that take part in multi-selection. The
 * abstract base inflates the given layout, binds the views and wires up click and long-click. The
 * file subclass shows a name and size, and the job subclass shows a name and a pluralised part
 * count. A long press on a non-header row starts selection mode, selects the row and posts its
 * position to the shared selection LiveData. A tap on a file row toggles selection while selection
 * mode is on, and otherwise posts DeviceFileTapped.
 */
package com.cyretor.device.job.download;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.lifecycle.MutableLiveData;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bignerdranch.android.multiselector.MultiSelector;
import com.cyretor.R;
import com.cyretor.app.FileUtils;
import com.cyretor.app.IdealSwappingHolder;
import com.cyretor.device.job.live.ItemList;
import com.cyretor.device.job.live.ItemSelectionToggled;
import com.cyretor.device.job.live.StartActionModeRequest;

import de.greenrobot.event.EventBus;

import java.io.File;

public abstract class DeviceDownloadJobBaseViewHolder extends IdealSwappingHolder implements View.OnClickListener, View.OnLongClickListener {

    protected Context context;
    /**
     * Header rows ignore long presses, so they never start selection mode.
     */
    protected boolean isHeader = false;

    protected final MultiSelector multiSelector;

    /**
     * The view is inflated with attachToRoot false because the RecyclerView attaches row views
     * itself. Binding must run before any setter touches the text fields.
     */
    public DeviceDownloadJobBaseViewHolder(ViewGroup parent, MultiSelector multiSelector, int layout, boolean isHeader, Context context,  MutableLiveData<Integer> selectionLivedData) {
        super(LayoutInflater.from(parent.getContext()).inflate(layout, parent, false), multiSelector, selectionLivedData);
        this.context = context;
        this.multiSelector = multiSelector;
        ButterKnife.bind(this, itemView);
        itemView.setOnClickListener(this);
        itemView.setOnLongClickListener(this);
        this.isHeader = isHeader;
    }

    @Override
    public boolean onLongClick(View view) {
        // Returning true consumes the press, so no click follows it. Headers return false and stay
        // unselected.
        if(!isHeader){
            EventBus.getDefault().post(new StartActionModeRequest(ItemList.DownloadFile));
            multiSelector.setSelected(this, true);
            // postValue delivers the value on the main thread later. getAdapterPosition may be -1
            // if the row is no longer in the adapter.
            selectionLivedData.postValue(getAdapterPosition());
            return true;
        }
        return false;
    }


    public static class DeviceDownloadJobFileViewHolder extends DeviceDownloadJobBaseViewHolder {

        @BindView(R.id.device_download_job_file_name)
        TextView deviceDownloadJobFileName;

        @BindView(R.id.device_download_job_file_size)
        TextView deviceDownloadJobFileSize;

        private File deviceDownloadFile;

        public DeviceDownloadJobFileViewHolder(ViewGroup parent, MultiSelector multiSelector, Context context, MutableLiveData<Integer> selectionLivedData) {
            super(parent, multiSelector, R.layout.device_download_job_file_list_item, false, context, selectionLivedData);
        }

        /**
         * Keeps the file so a later tap can post it. The size text comes from the file's length in
         * bytes, which is 0 if the file does not exist.
         */
        public void setDeviceDownloadJobFile(File deviceDownloadJobFile, Boolean selected) {
            this.deviceDownloadFile = deviceDownloadJobFile;
            deviceDownloadJobFileName.setText(deviceDownloadJobFile.getName());
            deviceDownloadJobFileSize.setText(FileUtils.byteCountToDisplaySize(deviceDownloadJobFile.length()));
            toggleBackgroundView(context, selected);
        }

        @Override
        public void onClick(View v) {
            // tapSelection toggles this row and returns true only while the selector is in
            // selection mode. Otherwise the tap posts the bound file in a DeviceFileTapped event.
            if (multiSelector.tapSelection(this)) {
                EventBus.getDefault().post(new ItemSelectionToggled(ItemList.DownloadFile));
                selectionLivedData.postValue(getAdapterPosition());
            } else {
                EventBus.getDefault().post(new DeviceFileTapped(deviceDownloadFile));
            }
        }
    }


    public static class DeviceDownloadJobViewHolder extends DeviceDownloadJobBaseViewHolder {

        @BindView(R.id.device_download_job_name)
        TextView deviceDownloadJobName;

        @BindView(R.id.device_download_job_parts)
        TextView deviceDownloadJobParts;

        private DeviceDownload.DeviceDownloadJob deviceDownloadJob;

        public DeviceDownloadJobViewHolder(ViewGroup parent, MultiSelector multiSelector, boolean header, Context context, MutableLiveData<Integer> selectionLivedData) {
            super(parent, multiSelector, R.layout.device_download_job_list_item, header, context, selectionLivedData);
        }

        public void setDeviceDownloadJob(DeviceDownload.DeviceDownloadJob deviceDownloadJob, Boolean selected) {
            this.deviceDownloadJob = deviceDownloadJob;
            deviceDownloadJobName.setText(deviceDownloadJob.getName());
            // getParts picks the plural form: for example, 1 gives the singular string and 3 gives
            // the plural string with 3 filled in.
            deviceDownloadJobParts.setText(getPlural(R.plurals.device_download_list_parts, deviceDownloadJob.getParts()));
            toggleBackgroundView(context, selected);
        }

        private String getPlural(int pluralId, int count) {
            return itemView.getContext().getResources().getQuantityString(pluralId, count, count);
        }

        /**
         * Job rows, header or not, do nothing on a tap. Only a long press on a non-header row has
         * an effect.
         */
        @Override
        public void onClick(View v) {
            //No interaction
        }
    }


}
