/*
 * Screen whose content is a single LocationOnboardingFragment, obtained through
 * getOrAddOnlyFragment under a fixed tag once the base activity is created.
 */
package com.cyretor.device.list.location;

import android.os.Bundle;

import com.cyretor.app.BaseActivity;

public class LocationOnboardingActivity extends BaseActivity {

    private static final String TAG_FRAGMENT_LOCATION = "TAG_FRAGMENT_LOCATION";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getOrAddOnlyFragment(LocationOnboardingFragment.class, TAG_FRAGMENT_LOCATION);
    }

}
