/*
 * Starts the about screen through Robolectric's full create, start and resume lifecycle, then
 * compares the version view's rendered text with the exact release label, so a change to the
 * string resource or to how the screen builds the label fails here.
 */
package com.cyretor.app.info;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.cyretor.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Job 13: the about screen shows the release name.
 */
@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {

    @Test
    public void showsVersion() {
        AboutActivity activity = Robolectric.setupActivity(AboutActivity.class);

        TextView version = activity.findViewById(R.id.about_version);
        assertEquals("Version 1.1.0", version.getText().toString());
    }
}
