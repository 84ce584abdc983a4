/*
 * Binds one DeviceJob to a list row and routes its touches. While the MultiSelector is in
 * selection mode, a tap toggles the row and reports its adapter position; otherwise the tap posts
 * a DeviceJobTapped event. A long press requests the job list's action mode and selects the row.
 * Rows for LanTEK devices hide the test and pass counts.
 */
package com.cyretor.device.job.live;

import android.content.Context;
import android.text.TextUtils;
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
import com.cyretor.device.Device;

import de.greenrobot.event.EventBus;

public class DeviceJobViewHolder extends IdealSwappingHolder
        implements View.OnClickListener, View.OnLongClickListener {
    /**
     * Suffix that formatReportName strips from report names before display.
     */
    private static final String LANTEK_JOB_EXTENSION = ".job";
    private final MultiSelector multiSelector;
    private Context context;

    @BindView(R.id.device_job_id)
    TextView deviceJobId;
    @BindView(R.id.device_job_company)
    TextView deviceJobCompany;
    @BindView(R.id.device_job_num_tests)
    TextView deviceJobNumTests;
    @BindView(R.id.device_job_num_tests_passed)
    TextView deviceJobNumTestsPassed;

    private DeviceJob deviceJob;

    public DeviceJobViewHolder(ViewGroup parent, MultiSelector multiSelector, Device device, Context context, MutableLiveData<Integer> selectionLivedData) {
        super(LayoutInflater.from(parent.getContext()).
                inflate(R.layout.device_job_list_item, parent, false), multiSelector, selectionLivedData);

        this.multiSelector = multiSelector;
        this.context = context;

        ButterKnife.bind(this, this.itemView);
        itemView.setOnClickListener(this);
        itemView.setOnLongClickListener(this);

        // Decided once when the holder is created, so a holder built for a LanTEK device never
        // shows counts.
        if (device.getDeviceType() == Device.Type.LanTEK) {
            hideInfoText();
        }
    }

    public void setDeviceJob(DeviceJob deviceJob, Boolean selected) {
        this.deviceJob = deviceJob;

        deviceJobId.setText(formatReportName(deviceJob.getReportName()));

        // TextUtils.isEmpty treats null as empty, so a missing company hides the line instead of
        // showing it blank.
        if (!TextUtils.isEmpty(deviceJob.getCompany())) {
            deviceJobCompany.setVisibility(View.VISIBLE);
            deviceJobCompany.setText(deviceJob.getCompany());
        } else {
            deviceJobCompany.setVisibility(View.GONE);
        }

        deviceJobNumTests.setText(getPlural(R.plurals.device_job_list_tests, deviceJob.getTestCount()));
        deviceJobNumTestsPassed.setText(getPlural(R.plurals.device_job_list_tests_pass, deviceJob.getTestPassCount()));

        // selected comes from the adapter's SparseBooleanArray for this position.
        toggleBackgroundView(context, selected);
    }

    private String formatReportName(String reportName) {
        // Strip the '.job' extension for display
        if (reportName.endsWith(LANTEK_JOB_EXTENSION)) {
            // For example, "PLANT-1.job" is shown as "PLANT-1"; names without the suffix are shown
            // unchanged.
            return reportName.substring(0, reportName.length() - LANTEK_JOB_EXTENSION.length());
        }

        return reportName;
    }

    private String getPlural(int pluralString, int quantity) {
        // Passes quantity twice: once to choose the plural form and once as the format argument.
        return itemView.getContext().getResources().getQuantityString(pluralString, quantity, quantity);
    }

    private void hideInfoText() {
        deviceJobNumTests.setVisibility(View.GONE);
        deviceJobNumTestsPassed.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View view) {
        // tapSelection toggles this row and returns true only while selection mode is on.
        if (multiSelector.tapSelection(this)) {
            EventBus.getDefault().post(new ItemSelectionToggled(ItemList.Job));
            // The posted position reaches the fragment's observer, which toggles the adapter's
            // highlight for this row.
            selectionLivedData.postValue(getAdapterPosition());
        } else {
            EventBus.getDefault().post(new DeviceJobTapped(deviceJob));
        }
    }

    @Override
    public boolean onLongClick(View view) {
        // After action mode is requested on the bus, the row is marked selected and highlighted;
        // returning true consumes the press.
        EventBus.getDefault().post(new StartActionModeRequest(ItemList.Job));
        multiSelector.setSelected(this, true);
        selectionLivedData.postValue(getAdapterPosition());
        return true;
    }
}
