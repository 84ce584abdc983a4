/*
 * Connects a MultiSelectListFragment to its inflated layout: the constructor fills the fragment's
 * list field from the source view, and unbind clears that field once.
 */
package com.cyretor.app;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.cyretor.R;

public class MultiSelectListFragment_ViewBinding implements Unbinder {
  private MultiSelectListFragment target;

  public MultiSelectListFragment_ViewBinding(MultiSelectListFragment target, View source) {
    this.target = target;

    // This throws if the layout has no multi_select_list_view of RecyclerView type.
    target.multiSelectList = Utils.findRequiredViewAsType(source, R.id.multi_select_list_view, "field 'multiSelectList'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    MultiSelectListFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.multiSelectList = null;
  }
}
