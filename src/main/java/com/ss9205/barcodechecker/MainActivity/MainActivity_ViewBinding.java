/*
 * Links the main screen's activity fields to its views and sends clicks on the select-all checkbox
 * and the floating button to the activity's handlers. Binding from an activity searches its
 * window's decor view. unbind clears the fields, detaches both click listeners and refuses to run
 * twice.
 */
package com.ss9205.barcodechecker.MainActivity;

import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.ss9205.barcodechecker.R;

public class MainActivity_ViewBinding implements Unbinder {
  private MainActivity target;

  /**
   * The two clickable views are kept so unbind can remove their listeners after the activity
   * fields are nulled.
   */
  private View checkboxView;

  private View fabView;

  public MainActivity_ViewBinding(MainActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public MainActivity_ViewBinding(final MainActivity target, View source) {
    this.target = target;

    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.categorylist, "field 'recyclerView'", RecyclerView.class);
    target.countView = Utils.findRequiredViewAsType(source, R.id.listCount, "field 'countView'", TextView.class);
    View view;
    // The view is fetched once and then cast, so the same object serves as both the field and the
    // click target.
    view = Utils.findRequiredView(source, R.id.checkbox, "field 'selectAllCheckBox' and method 'onClickCheckbox'");
    target.selectAllCheckBox = Utils.castView(view, R.id.checkbox, "field 'selectAllCheckBox'", CheckBox.class);
    checkboxView = view;
    // The library's debouncing listener drops clicks that arrive before its reset has been posted
    // back, so a fast double tap calls onClickCheckbox once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickCheckbox(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.fab, "field 'fab' and method 'fabOnClick'");
    target.fab = Utils.castView(view, R.id.fab, "field 'fab'", FloatingActionButton.class);
    fabView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.fabOnClick(p0);
      }
    });
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
  }

  @Override
  public void unbind() {
    MainActivity target = this.target;
    // A second unbind finds target already null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recyclerView = null;
    target.countView = null;
    target.selectAllCheckBox = null;
    target.fab = null;
    target.toolbar = null;

    checkboxView.setOnClickListener(null);
    checkboxView = null;
    fabView.setOnClickListener(null);
    fabView = null;
  }
}
