package com.cyretor.app;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ActionMode;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.MutableLiveData;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.bignerdranch.android.multiselector.ModalMultiSelectorCallback;
import com.bignerdranch.android.multiselector.MultiSelector;
import com.cyretor.R;
import com.cyretor.device.job.live.ItemList;
import com.cyretor.device.job.live.ItemSelectionToggled;
import com.cyretor.device.job.live.StartActionModeRequest;

import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

public abstract class MultiSelectListFragment extends Fragment {

    @BindView(R.id.multi_select_list_view)
    protected RecyclerView multiSelectList;

    private static final String INSTANCE_STATE_KEY_SELECTION = "selection";

    protected MultiSelector multiSelector;
    protected MutableLiveData<Integer> selectionLivedData = new MutableLiveData<>();
    private ActionModeCallback actionModeCallback;
    private ActionMode currentActionMode;

    /**
     * Each call replaces multiSelector and the callback, so any earlier selection survives only
     * through savedInstanceState.
     */
    protected void setupMultiSelect(Bundle savedInstanceState) {
        //Use a MultiSelector to handle selection changes
        multiSelector = new MultiSelector();
        actionModeCallback = new ActionModeCallback(multiSelector);

        //If recovering a previous state, restore selected states and active selection mode if active
        if (savedInstanceState != null && savedInstanceState.containsKey(INSTANCE_STATE_KEY_SELECTION)) {
            Bundle selectionBundle = savedInstanceState.getBundle(INSTANCE_STATE_KEY_SELECTION);
            if (selectionBundle != null) {
                multiSelector.restoreSelectionStates(selectionBundle);
            }

            //If there are any selected items
            if (multiSelector.getSelectedPositions().size() > 0) {
                //Restart the ActionMode
                // Set clear on prepare to false to avoid prematurely clearing the multi select
                actionModeCallback.setClearOnPrepare(false);
                // initialSelect is false so the title shows the restored count unchanged.
                // Clear-on-prepare is turned back on afterwards so later action modes start from
                // an empty selection.
                startActionMode(false);
                actionModeCallback.setClearOnPrepare(true);
            }
        }
    }

    /**
     * multiSelector must already be set here, otherwise saving state throws.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        //Store the current selection states (if any)
        outState.putBundle(INSTANCE_STATE_KEY_SELECTION, multiSelector.saveSelectionStates());

        super.onSaveInstanceState(outState);
    }

    /**
     * End the ActionMode (if currently active)
     * @return Whether the ActionMode was active and was thus finished
     */
    public boolean finishActionModeIfActive() {
        //If ActionMode currently active, finish it
        if (isInActionMode()) {
            finishActionMode();
            return true;
        }
        else {
            // No ActionMode active so the standard back action needs to be taken
            return false;
        }
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onActionModeRequested(StartActionModeRequest actionModeRequest) {
        //Check if this request is for us
        if (isListFor(actionModeRequest.getItemList())) {
            startActionMode(true);
        }
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onItemSelectionToggled(ItemSelectionToggled selectionToggled) {
        //Check if this request is for us
        if (isListFor(selectionToggled.getItemList())) {
            // A toggle that leaves zero items selected ends the action mode through
            // updateActionModeTitle.
            updateActionModeTitle(false);
        }
    }

    protected abstract boolean isListFor(ItemList itemList);
    protected abstract int getActionMenuId();
    protected abstract boolean onActionItemClicked(MenuItem menuItem);
    protected abstract String getActionModeTitle(int numberSelected);
    protected abstract void onFinishActionMode();

    protected boolean isInActionMode() {
        return currentActionMode != null;
    }

    /**
     * The host activity must be an AppCompatActivity, otherwise the cast throws. currentActionMode
     * is assigned before the title update because that update does nothing while it is null.
     */
    private void startActionMode(boolean initialSelect) {
        //Start ActionMode and change title of the action bar to reflect the current selection
        currentActionMode = ((AppCompatActivity) getActivity()).startSupportActionMode(actionModeCallback);
        updateActionModeTitle(initialSelect);
    }

    /**
     * Only call while an action mode is active, since currentActionMode is dereferenced.
     * onDestroyActionMode also clears the selection and calls onFinishActionMode, so
     * implementations should tolerate being called more than once.
     */
    protected void finishActionMode() {
        //End ActionMode and clear selection
        multiSelector.clearSelections();
        currentActionMode.finish();
        currentActionMode = null;
        onFinishActionMode();
    }

    private void updateActionModeTitle(boolean initialSelect) {
        //If just about to start ActionMode, currentActionMode will be null
        if (currentActionMode != null) {
            int numberSelected = multiSelector.getSelectedPositions().size();

            //If this initial selection and one item is selected, the list wont have updated yet so we'll bump it
            if (initialSelect && numberSelected == 0) {
                numberSelected = 1;
            }

            // For example, deselecting the last selected item brings the count to 0 and closes the
            // action mode.
            if (numberSelected == 0) {
                //End ActionMode
                finishActionMode();
            }
            else {
                //Update ActionMode
                currentActionMode.setTitle(getActionModeTitle(numberSelected));
            }
        }
    }

    /**
     * Supports {@link ActionMode} with the fragment's action menu and item click handling
     */
    private class ActionModeCallback extends ModalMultiSelectorCallback {
        public ActionModeCallback(MultiSelector multiSelector) {
            super(multiSelector);
        }

        @Override
        public boolean onCreateActionMode(ActionMode actionMode, Menu menu) {
            super.onCreateActionMode(actionMode, menu);

            // getActionMenuId must return a menu resource id.
            getActivity().getMenuInflater().inflate(getActionMenuId(), menu);
            return true;
        }

        @Override
        public boolean onActionItemClicked(ActionMode actionMode, MenuItem menuItem) {
            return MultiSelectListFragment.this.onActionItemClicked(menuItem);
        }

        @Override
        public void onDestroyActionMode(ActionMode actionMode) {
            super.onDestroyActionMode(actionMode);

            // Clear selection and update the view.
            multiSelector.clearSelections();
            // postInvalidate can be called from any thread and redraws the list so rows lose their
            // highlight.
            multiSelectList.postInvalidate();

            onFinishActionMode();
            // Cleared last so isInActionMode reports false only after the subclass has been
            // notified.
            currentActionMode = null;
        }
    }
}
