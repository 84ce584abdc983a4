/*
 * Base for activities, giving typed access to App, a preferences file named "CyreTor", and helpers
 * that reuse a fragment found by tag or else create and attach one. The "only fragment" variants
 * target android.R.id.content, so the fragment replaces the whole content area. Looking up the tag
 * first lets a recreated activity reuse the restored fragment instead of adding a second copy.
 */
package com.cyretor.app;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import java.lang.reflect.Constructor;

public abstract class BaseActivity extends AppCompatActivity {
    private static final String PREF_NAME = "CyreTor";
    protected static final String KEY_EULA = "KEY_EULA";

    protected App getApp() {
        return (App) getApplication();
    }

    protected SharedPreferences getSharedPreferences() {
        return getApp().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    protected <F extends Fragment> F getOrAddOnlyFragment(Class<F> type, String tag, boolean addToBackStack) {
        return getOrAddFragment(type, tag, android.R.id.content, addToBackStack);
    }

    protected <F extends Fragment> F getOrAddOnlyFragment(Class<F> type, String tag) {
        return getOrAddFragment(type, tag, android.R.id.content, false);
    }

    protected <F extends Fragment> F getOrAddFragment(Class<F> type, String tag, int viewId, boolean addToBackStack) {
        FragmentManager fm = getSupportFragmentManager();
        Fragment fragment = fm.findFragmentByTag(tag);
        F typedFragment = null;
        // A fragment under the same tag but of an unrelated class is ignored and replaced by a new
        // instance of type.
        if (fragment != null && type.isAssignableFrom(fragment.getClass())) {
            typedFragment = type.cast(fragment);
        }
        if (typedFragment == null) {
            try {
                // Needs a public no-arg constructor; the catch also covers building and committing
                // the transaction, so any failure there surfaces with this same message.
                Constructor<F> cxt = type.getConstructor();
                typedFragment = cxt.newInstance();
                FragmentTransaction tx = fm.beginTransaction().replace(viewId, typedFragment, tag);
                if (addToBackStack) {
                    tx.addToBackStack(null);
                }
                // commit is asynchronous, so the returned fragment may not be attached yet when
                // this method returns.
                tx.commit();
            } catch (Exception e) {
                throw new RuntimeException("Worker fragment must contain a public no-arg constructor", e);
            }
        }
        return typedFragment;
    }
}
