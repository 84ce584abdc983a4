package com.cyretor.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.cyretor.R;

/**
 * A view binding class for the layout resource
 * <code>R.layout.multi_select_list</code>.
 *
 * This class provides direct access to the views of the inflated layout using
 * properties. See
 * <a href="https://developer.android.com/topic/libraries/view-binding/">Android View
 * Binding</a> for details.
 *
 * Generated from:
 * <ul>
 *   <li>Layout File: <code>res/layout/multi_select_list.xml</code></li>
 * </ul>
 */
@SuppressWarnings("UnnecessaryInterfaceModifier")
public final class MultiSelectListBinding implements ViewBinding {
  /**
   * The layout root is the RecyclerView itself, so rootView and multiSelectListView are always the
   * same object.
   */
  @NonNull
  private final RecyclerView rootView;

  @NonNull
  public final RecyclerView multiSelectListView;

  private MultiSelectListBinding(@NonNull RecyclerView rootView,
      @NonNull RecyclerView multiSelectListView) {
    this.rootView = rootView;
    this.multiSelectListView = multiSelectListView;
  }

  @Override
  @NonNull
  public RecyclerView getRoot() {
    return rootView;
  }

  @NonNull
  public static MultiSelectListBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MultiSelectListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout parameters here. It must be non-null when attachToParent is
    // true, since addView is called on it.
    View root = inflater.inflate(R.layout.multi_select_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MultiSelectListBinding bind(@NonNull View rootView) {
    // This explicit check makes a null argument fail with the parameter name before the casts
    // below.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // Throws ClassCastException if the layout root is not a RecyclerView.
    RecyclerView multiSelectListView = (RecyclerView) rootView;

    return new MultiSelectListBinding((RecyclerView) rootView, multiSelectListView);
  }
}
