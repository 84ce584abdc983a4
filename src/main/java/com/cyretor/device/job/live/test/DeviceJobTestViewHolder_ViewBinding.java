/*
 * ButterKnife binding for DeviceJobTestViewHolder: the constructor looks up the test text view and
 * fails if it is absent, and unbind clears it again.
 */
package com.cyretor.device.job.live.test;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.cyretor.R;

public class DeviceJobTestViewHolder_ViewBinding implements Unbinder {
    private DeviceJobTestViewHolder target;

    public DeviceJobTestViewHolder_ViewBinding(DeviceJobTestViewHolder target, View source) {
        this.target = target;

        target.deviceJobTestText = Utils.findRequiredViewAsType(source, R.id.device_job_test, "field 'deviceJobTestText'", TextView.class);
    }

    @Override
    public void unbind() {
        DeviceJobTestViewHolder target = this.target;
        // A second unbind finds the target already null and throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.deviceJobTestText = null;
    }
}
