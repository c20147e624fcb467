/*
 * Attaches a category row's view fields to the views in its layout and detaches them again. The
 * constructor finds each child by id and stores it on the holder. unbind nulls the same fields and
 * can run only once.
 */
package com.ss9205.barcodechecker.MainActivity;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ss9205.barcodechecker.R;

public class MainActivityAdapter$ViewHolder_ViewBinding implements Unbinder {
  private MainActivityAdapter.ViewHolder target;

  public MainActivityAdapter$ViewHolder_ViewBinding(MainActivityAdapter.ViewHolder target,
      View source) {
    this.target = target;

    // Each lookup fails with the quoted field description if the id is missing or the view is not
    // of the given class.
    target.title = Utils.findRequiredViewAsType(source, R.id.Title, "field 'title'", TextView.class);
    target.countAndDate = Utils.findRequiredViewAsType(source, R.id.count, "field 'countAndDate'", TextView.class);
    target.btnMenu = Utils.findRequiredViewAsType(source, R.id.buttonMenu, "field 'btnMenu'", ImageButton.class);
    target.selected = Utils.findRequiredViewAsType(source, R.id.chk_selected, "field 'selected'", CheckBox.class);
  }

  @Override
  public void unbind() {
    MainActivityAdapter.ViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.title = null;
    target.countAndDate = null;
    target.btnMenu = null;
    target.selected = null;
  }
}
