package com.cyretor.app;

import android.content.Context;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.lifecycle.MutableLiveData;

import com.bignerdranch.android.multiselector.MultiSelector;
import com.bignerdranch.android.multiselector.SwappingHolder;
import com.cyretor.R;

/**
 * Provides modification of the standard SwappingHolder which allows for:
 * <ul>
 *     <li>Setting up a {@link MutableLiveData} which will inform us when there is a change in the number of selected items</li>
 *     <li>Turning off animations when the item is selected/deselected</li>
 * </ul>
 */
public abstract class IdealSwappingHolder extends SwappingHolder {
    /**
     * Contains the number of items that are currently selected. If this is set, it should be manually
     * updated whenever the selection changes
     */
    protected MutableLiveData<Integer> selectionLivedData;

    /**
     * selectionLivedData may be null when the single-argument constructor is used, so subclasses
     * must check it before posting a count.
     */
    public IdealSwappingHolder(View itemView, MultiSelector multiSelector, MutableLiveData<Integer> selectionLivedData) {
        super(itemView, multiSelector);

        this.selectionLivedData = selectionLivedData;
        setModeStates();
    }

    public IdealSwappingHolder(View itemView) {
        super(itemView);

        setModeStates();
    }

    /**
     * Sets up animations for when the holder is selected (and unselected) to be removed
     */
    public void setModeStates() {
        // Null animators stop selecting and deselecting from animating; the highlight is applied
        // directly by toggleBackgroundView instead.
        setSelectionModeStateListAnimator(null);
        setDefaultModeStateListAnimator(null);
    }

    /**
     * Highlights the item if it is currently selected
     * @param context Context used to resolve the colours
     * @param isSelected Whether the item is selected
     */
    public void toggleBackgroundView(Context context, Boolean isSelected) {
        // isSelected is a boxed Boolean, so passing null throws a NullPointerException on
        // unboxing.
        int color = isSelected ?
                ContextCompat.getColor(context, R.color.device_job_item_highlighted) :
                ContextCompat.getColor(context, android.R.color.white);

        itemView.setBackgroundColor(color);
    }
}
