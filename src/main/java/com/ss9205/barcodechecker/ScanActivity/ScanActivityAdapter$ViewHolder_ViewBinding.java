/*
 * Fills a list row holder's title and delete-button fields from its inflated view, and clears them
 * again on unbind. unbind works once and throws if it is called a second time.
 */
package com.ss9205.barcodechecker.ScanActivity;

import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ss9205.barcodechecker.R;

public class ScanActivityAdapter$ViewHolder_ViewBinding implements Unbinder {
  private ScanActivityAdapter.ViewHolder target;

  @UiThread
  public ScanActivityAdapter$ViewHolder_ViewBinding(ScanActivityAdapter.ViewHolder target,
      View source) {
    this.target = target;

    // Each lookup fails with an error naming the quoted field if the id is missing or the view has
    // a different type.
    target.title = Utils.findRequiredViewAsType(source, R.id.Title, "field 'title'", TextView.class);
    target.deleteBtn = Utils.findRequiredViewAsType(source, R.id.buttonDelete, "field 'deleteBtn'", ImageButton.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ScanActivityAdapter.ViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.title = null;
    target.deleteBtn = null;
  }
}
