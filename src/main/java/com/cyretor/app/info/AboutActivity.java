/*
 * An activity that shows only an AboutFragment, passing its class and a fixed tag to the base
 * class helper after the standard creation steps.
 */
package com.cyretor.app.info;

import android.os.Bundle;

import com.cyretor.app.BaseActivity;

public class AboutActivity extends BaseActivity {
    private static final String TAG_FRAGMENT_ABOUT = "TAG_FRAGMENT_ABOUT";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getOrAddOnlyFragment(AboutFragment.class, TAG_FRAGMENT_ABOUT);
    }
}
