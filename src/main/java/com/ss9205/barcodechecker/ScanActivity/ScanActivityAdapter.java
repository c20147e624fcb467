/*
 * Shows the presenter's recent-scan list in the RecyclerView. The item count and the row data come
 * straight from the presenter. Each row's delete button reports its position back to the
 * presenter, which removes the item and asks the activity to refresh.
 */
package com.ss9205.barcodechecker.ScanActivity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.ss9205.barcodechecker.Lib.Barcode;
import com.ss9205.barcodechecker.R;

public class ScanActivityAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private ScanContract.Presenter presenter;
    private Context context;

    public ScanActivityAdapter(ScanContract.Presenter presenter, Context context) {
        this.presenter = presenter;
        this.context = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_listitem_scan, parent, false);

        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {

        // Position 0 is the newest item, because the presenter inserts at the front.
        Barcode item = presenter.getItem(position);
        ViewHolder myViewHolder = (ViewHolder) holder;

        myViewHolder.title.setText(item.getValue());

        // Captures the position at bind time. The presenter refreshes the whole list after each
        // delete, so the rows are rebound with their current positions.
        myViewHolder.deleteBtn.setOnClickListener(view ->
                presenter.onDeleteBtnClicked(position)
        );

        // The newest row gets the accent color. The else branch is needed because recycled holders
        // keep whatever color was set before.
        if (position == 0) {
            myViewHolder.title.setTextColor(context.getColor(R.color.colorAccent));
        } else {
            myViewHolder.title.setTextColor(context.getColor(R.color.colorText));
        }


    }

    @Override
    public int getItemCount() {
        // The count is at most 10, the cap kept by the presenter's addNewItem.
        return presenter.getNewItemCount();
    }



    public static class ViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.Title)
        TextView title;

        @BindView(R.id.buttonDelete)
        ImageButton deleteBtn;

        ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }
}
