package com.cyretor.app;

import android.content.Context;

/**
 * Row dividers for the app's lists.
 */
public class DividerItemDecoration extends androidx.recyclerview.widget.DividerItemDecoration {

    public DividerItemDecoration(Context context, int orientation) {
        super(context, orientation);
    }
}
