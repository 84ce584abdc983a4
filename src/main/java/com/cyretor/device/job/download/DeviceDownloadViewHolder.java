/*
 * Shows one device download as a RecyclerView row with its name, date, time and a pluralised part
 * count, and makes it part of multi-selection. A long press posts a StartActionModeRequest,
 * selects the row and posts its position to the shared LiveData. Later taps toggle selection while
 * selection mode is on, and otherwise post DeviceDownloadTapped with the bound download.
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
import com.cyretor.app.IdealSwappingHolder;
import com.cyretor.device.job.live.ItemList;
import com.cyretor.device.job.live.ItemSelectionToggled;
import com.cyretor.device.job.live.StartActionModeRequest;

import de.greenrobot.event.EventBus;

public class DeviceDownloadViewHolder extends IdealSwappingHolder implements View.OnClickListener, View.OnLongClickListener {

    @BindView(R.id.device_download_name)
    TextView deviceDownloadName;

    @BindView(R.id.device_download_date)
    TextView deviceDownloadDate;

    @BindView(R.id.device_download_time)
    TextView deviceDownloadTime;

    @BindView(R.id.device_download_parts)
    TextView deviceDownloadParts;

    private Context context;
    private DeviceDownload deviceDownload;
    private final MultiSelector multiSelector;

    public DeviceDownloadViewHolder(ViewGroup parent, MultiSelector multiSelector, Context context, MutableLiveData<Integer> selectionLivedData) {
        super(LayoutInflater.from(parent.getContext()).inflate(R.layout.device_download_list_item, parent, false), multiSelector, selectionLivedData);
        this.context = context;
        this.multiSelector = multiSelector;
        ButterKnife.bind(this, itemView);
        itemView.setOnClickListener(this);
        itemView.setOnLongClickListener(this);
    }

    /**
     * Must be called before any tap, because onClick posts the download stored here. The selected
     * flag is passed to the inherited toggleBackgroundView.
     */
    public void setDeviceDownload(DeviceDownload deviceDownload, Boolean selected) {
        this.deviceDownload = deviceDownload;
        deviceDownloadName.setText(deviceDownload.getName());
        deviceDownloadDate.setText(deviceDownload.getDate());
        deviceDownloadTime.setText(deviceDownload.getTime());
        deviceDownloadParts.setText(getPlural(R.plurals.device_download_list_parts, deviceDownload.getParts()));
        toggleBackgroundView(context, selected);
    }

    private String getPlural(int pluralId, int count) {
        // The count is passed twice: once to choose the plural form and once as the format
        // argument. So 2 gives the plural string showing 2.
        return itemView.getContext().getResources().getQuantityString(pluralId, count, count);
    }

    @Override
    public void onClick(View v) {
        // Returns true only in selection mode, after toggling this row. The adapter position is
        // then posted to the shared LiveData.
        if (multiSelector.tapSelection(this)) {
            EventBus.getDefault().post(new ItemSelectionToggled(ItemList.Download));
            selectionLivedData.postValue(getAdapterPosition());
        } else {
            EventBus.getDefault().post(new DeviceDownloadTapped(deviceDownload));
        }
    }

    @Override
    public boolean onLongClick(View view) {
        // There is no header case here, so every long press starts selection and returns true to
        // consume the event.
        EventBus.getDefault().post(new StartActionModeRequest(ItemList.Download));
        multiSelector.setSelected(this, true);
        selectionLivedData.postValue(getAdapterPosition());
        return true;
    }

}
