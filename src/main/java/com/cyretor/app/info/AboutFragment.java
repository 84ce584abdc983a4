/*
 * Shows the about screen: it inflates its layout, binds the version TextView and fills it with the
 * build's version name through a formatted string resource.
 */
package com.cyretor.app.info;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.cyretor.BuildConfig;
import com.cyretor.R;

public class AboutFragment extends Fragment {

    @BindView(R.id.about_version)
    TextView aboutVersion;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.app_about_fragment, container, false);
        // Binding has to come before aboutVersion is used; until then the field is still null.
        ButterKnife.bind(this, view);

        // Set the about text specifying the app release name
        aboutVersion.setText(getString(R.string.app_version, BuildConfig.VERSION_NAME));

        return view;
    }
}
