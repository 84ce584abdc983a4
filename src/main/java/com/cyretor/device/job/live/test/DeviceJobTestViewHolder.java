/*
 * Renders one job test as a text row with a pass or fail icon, and turns taps into selection
 * signals. A long press asks for the test list's action mode and selects the row; while selection
 * mode is active, a tap toggles it. Both report the adapter position through the shared LiveData,
 * which the list fragment uses to flip the row highlight.
 */
package com.cyretor.device.job.live.test;

import android.content.Context;
import android.util.Log;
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

public class DeviceJobTestViewHolder extends IdealSwappingHolder
        implements View.OnClickListener,
        View.OnLongClickListener {
    @BindView(R.id.device_job_test)
    TextView deviceJobTestText;
    private Context context;
    private final MultiSelector multiSelector;

    public DeviceJobTestViewHolder(ViewGroup parent, MultiSelector multiSelector, Context context, MutableLiveData<Integer> selectionLivedData) {
        super(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.device_job_test_list_item, parent, false), multiSelector, selectionLivedData);

        this.context = context;
        this.multiSelector = multiSelector;

        ButterKnife.bind(this, itemView);

        itemView.setOnClickListener(this);
        itemView.setOnLongClickListener(this);
    }

    public void setDeviceJobTest(DeviceJobTest deviceJobTest, Boolean selected) {
        deviceJobTestText.setText(deviceJobTest.getTestName());
        // The left icon reflects the pass flag, and the zeros leave the top, right and bottom
        // drawables empty.
        int res = deviceJobTest.isPassed() ? R.drawable.job_test_pass : R.drawable.job_test_fail;
        deviceJobTestText.setCompoundDrawablesWithIntrinsicBounds(res, 0, 0, 0);
        // The stored context is used to switch the row background between its selected and its
        // normal look.
        toggleBackgroundView(this.context, selected);
    }

    @Override
    public void onClick(View v) {
        // tapSelection returns true while selection mode is active and toggles this item;
        // otherwise the tap is a normal item click.
        if (multiSelector.tapSelection(this)) {
            Log.d("DeviceJobTestViewHolder", "toggled item selection");
            EventBus.getDefault().post(new ItemSelectionToggled(ItemList.Test));
            // postValue delivers later on the main thread, so the fragment's observer runs after
            // this click handler returns.
            selectionLivedData.postValue(this.getAdapterPosition());

        } else {
            Log.d("DeviceJobTestViewHolder", "normal item click");
        }
    }

    @Override
    public boolean onLongClick(View v) {
        EventBus.getDefault().post(new StartActionModeRequest(ItemList.Test));
        multiSelector.setSelected(this, true);
        // Posting the position makes the fragment highlight this row, just as a toggling tap does.
        selectionLivedData.postValue(this.getAdapterPosition());
        // Returning true consumes the long press, so no click follows it.
        return true;
    }
}
