/*
 * Assigns the activity's seven view fields by looking up their ids, and clears them on unbind. The
 * one-argument constructor searches the window's decor view, so it must run after setContentView.
 * The two-argument form searches the view it is given. unbind nulls each field and its own target,
 * so a second unbind throws IllegalStateException.
 */
package com.ss9205.barcodechecker.ScanActivity;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;
import com.ss9205.barcodechecker.R;

public class ScanActivity_ViewBinding implements Unbinder {
  private ScanActivity target;

  @UiThread
  public ScanActivity_ViewBinding(ScanActivity target) {
    // The decor view is the window's root, so every view in the layout set in onCreate sits under
    // it.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ScanActivity_ViewBinding(ScanActivity target, View source) {
    this.target = target;

    // Each lookup throws an error naming the quoted field if the layout lacks the id or the view
    // has a different type. A layout change that drops one of these ids therefore fails at bind
    // time in onCreate.
    target.editText = Utils.findRequiredViewAsType(source, R.id.edit_text_manual, "field 'editText'", TextInputEditText.class);
    target.textInputLayout = Utils.findRequiredViewAsType(source, R.id.edit_text_layout, "field 'textInputLayout'", TextInputLayout.class);
    target.barcodeView = Utils.findRequiredViewAsType(source, R.id.barcode_scanner, "field 'barcodeView'", DecoratedBarcodeView.class);
    target.textViewInfo = Utils.findRequiredViewAsType(source, R.id.list_count, "field 'textViewInfo'", TextView.class);
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerview, "field 'recyclerView'", RecyclerView.class);
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.appbar = Utils.findRequiredViewAsType(source, R.id.app_bar, "field 'appbar'", AppBarLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ScanActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.editText = null;
    target.textInputLayout = null;
    target.barcodeView = null;
    target.textViewInfo = null;
    target.recyclerView = null;
    target.toolbar = null;
    target.appbar = null;
  }
}
