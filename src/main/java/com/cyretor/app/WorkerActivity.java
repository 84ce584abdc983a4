package com.cyretor.app;

import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

/**
 * Provides support for binding worker {@link Fragment}s to an activity.
 * Extend this instead of {@link com.cyretor.app.BaseActivity} if your activity requires developing
 * a worker pattern set of fragments. Doing so will handle ensuring that an instance is bound.
 *
 * Ensure that the worker behaviour to be developed is encapsulated in the worker fragment specified in this
 * activity's class definition &lt;WF extends {@link WorkerFragment}&gt;. That worker will be stored in the
 * {@link #workerFragment} variable. The worker should be kept headless.
 *
 * Each activity should only ever have one worker fragment.
 */
public abstract class WorkerActivity<WF extends WorkerActivity.WorkerFragment> extends BaseActivity {

    /**
     * Reference to a worker fragment managed by this activity. Its behaviour should be called only by
     * this activity and never modified directly by this activity
     */
    protected WF workerFragment;

    /**
     * Every worker shares this tag, which is why an activity can hold only one worker fragment.
     */
    private static final String TAG_FRAGMENT_WORKER = "TAG_FRAGMENT_WORKER";


    /**
     * Get a reference to a worker fragment to handle working with data. Can be accessed
     * via the {@link #workerFragment} variable within this or extending classes
     * @param workerFragmentClass The worker fragment to find (if already available) or add (if not yet available)
     */
    protected void getOrSetWorkerFragment(Class<WF> workerFragmentClass) {
        getOrSetWorkerFragment(workerFragmentClass, null);
    }

    protected void getOrSetWorkerFragment(Class<WF> workerFragmentClass, Bundle bundle) {
        workerFragment = getOrSetWorkerFragment(workerFragmentClass, bundle, getSupportFragmentManager());
    }

    /**
     * Get a reference to a worker fragment to handle working with data.
     * @param workerFragmentClass The worker fragment to find (if already available) or add (if not yet available)
     * @param bundle The arguments to pass to the created worker fragment if it doesn't already exist.
     *               Do NOT use this bundle on retrieval if the worker fragment was already set
     * @param <WF> The specific worker fragment type expected to be returned
     * @return The existing or newly added worker fragment
     */
    protected static <WF extends WorkerFragment> WF getOrSetWorkerFragment(Class<WF> workerFragmentClass, Bundle bundle, FragmentManager fragmentManager) {
        WF workerFragment = null;
        // commit() is asynchronous, so a worker added by an earlier call cannot be found here
        // until its transaction has executed.
        Fragment tempFragment = fragmentManager.findFragmentByTag(WorkerActivity.TAG_FRAGMENT_WORKER);

        // Check if there's an existing fragment which was instantiated and is of the requested class
        if (tempFragment != null && workerFragmentClass.isAssignableFrom(tempFragment.getClass())) {
            workerFragment = workerFragmentClass.cast(tempFragment);
        }

        //If fragment doesn't exist, create it via the constructor with no args
        if (workerFragment == null) {
            try {
                // Any failure in this block is rethrown as a RuntimeException with the constructor
                // message, including failures from add or commit.
                workerFragment = workerFragmentClass.getConstructor().newInstance();
                // Arguments are applied only to a newly created worker. An existing worker keeps
                // the arguments it was created with, and a null bundle is allowed.
                workerFragment.setArguments(bundle);

                //Insert the worker fragment into this activity
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                // Added without a container view, so the worker stays headless.
                transaction.add(workerFragment, TAG_FRAGMENT_WORKER);
                transaction.commit();
            }
            catch (Exception e) {
                throw new RuntimeException("Worker fragment must contain a public no-arg constructor", e);
            }
        }

        return workerFragment;
    }


    /**
     * Super class for headless worker fragments which will handle keeping state and operations that should not
     * be associated directly with the UI layer
     */
    public static class WorkerFragment extends Fragment {

        /**
         * Reference to the application. Can be used for sharing globally available data between fragments and activities
         */
        protected App app;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            //Ensure worker is retained as it will be doing lengthy operations which its parent will check on via callback
            setRetainInstance(true);
        }

        @Override
        public void onAttach(Context context) {
            super.onAttach(context);

            // The application class must be App, otherwise this cast throws.
            app = (App) getActivity().getApplication();
        }
    }
}
