/*
 * An ItemTouchHelper callback that deletes a RecyclerView row swiped left or right, by passing the
 * row's adapter position to the presenter. During the swipe it paints an accent-colored strip with
 * a delete icon in the space the row leaves behind. Drag directions are 0, so rows cannot be
 * reordered by dragging.
 */
package com.ss9205.barcodechecker.Lib;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.ss9205.barcodechecker.ListActivity.ListContract;
import com.ss9205.barcodechecker.R;

public class SwipeToDeleteCallback extends ItemTouchHelper.SimpleCallback {
    private ListContract.Presenter presenter;
    private Drawable icon;
    private ColorDrawable colorDrawable;

    public SwipeToDeleteCallback(ListContract.Presenter presenter, Context context) {
        super(0, ItemTouchHelper.LEFT|ItemTouchHelper.RIGHT);
        this.presenter = presenter;
        icon = ContextCompat.getDrawable(context, R.drawable.ic_delete_swipe_24px);
        colorDrawable = new ColorDrawable(ContextCompat.getColor(context, R.color.colorAccent));
    }

    @Override
    public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder, @NonNull RecyclerView.ViewHolder viewHolder1) {
        // ItemTouchHelper calls this only while dragging, which is turned off, so the returned
        // value never matters here.
        return true;
    }

    @Override
    public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int i) {
        // The position in the adapter at swipe time, which may differ from where the row is laid
        // out if the data changed meanwhile.
        int pos = viewHolder.getAdapterPosition();
        presenter.deleteItem(pos);
    }

    @Override
    public void onChildDraw(@NonNull Canvas c, @NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
        // The superclass call moves the row by dX. The background is painted after it.
        super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);

        View itemView = viewHolder.itemView;

        // Centers the icon vertically and uses the same gap from the side edge. For a row 120 high
        // and an icon 48 high, the margin is 36, so the icon spans top+36 to top+84.
        int iconMargin = (itemView.getHeight() - icon.getIntrinsicHeight()) / 2;
        int iconTop = itemView.getTop() + (itemView.getHeight() - icon.getIntrinsicHeight()) / 2;
        int iconBottom = iconTop + icon.getIntrinsicHeight();

        if (dX > 0) { // Swiping to the right
            int iconLeft = itemView.getLeft() + iconMargin;
            int iconRight = itemView.getLeft() + iconMargin + icon.getIntrinsicWidth();
            icon.setBounds(iconLeft, iconTop, iconRight, iconBottom);

            // The strip grows from the left edge by dX and is clamped at the row's right edge.
            colorDrawable.setBounds(itemView.getLeft(), itemView.getTop(),
                    Math.min(itemView.getLeft() + (int)dX, itemView.getRight()), itemView.getBottom());
        } else if (dX < 0) { // Swiping to the left
            int iconLeft = itemView.getRight() - iconMargin - icon.getIntrinsicWidth();
            int iconRight = itemView.getRight() - iconMargin;
            icon.setBounds(iconLeft, iconTop, iconRight, iconBottom);

            // Mirrors the right swipe. Since dX is negative, the strip grows leftward from the
            // right edge and is clamped at the left edge.
            colorDrawable.setBounds(Math.max(itemView.getRight() + (int)dX,
                    itemView.getLeft()), itemView.getTop(), itemView.getRight(), itemView.getBottom());

        } else { // view is unSwiped
            // Empty bounds make both draws below paint nothing.
            colorDrawable.setBounds(0, 0, 0, 0);
            icon.setBounds(0, 0, 0, 0);
        }

        // The background is drawn first, so the icon appears on top of it.
        colorDrawable.draw(c);
        icon.draw(c);
    }
}
