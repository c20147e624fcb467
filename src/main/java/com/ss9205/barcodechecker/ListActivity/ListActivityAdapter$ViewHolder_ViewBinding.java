package com.ss9205.barcodechecker.ListActivity;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ss9205.barcodechecker.R;

public class ListActivityAdapter$ViewHolder_ViewBinding implements Unbinder {
  private ListActivityAdapter.ViewHolder target;

  @UiThread
  public ListActivityAdapter$ViewHolder_ViewBinding(ListActivityAdapter.ViewHolder target,
      View source) {
    this.target = target;

    target.title = Utils.findRequiredViewAsType(source, R.id.Title, "field 'title'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ListActivityAdapter.ViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.title = null;
  }
}
