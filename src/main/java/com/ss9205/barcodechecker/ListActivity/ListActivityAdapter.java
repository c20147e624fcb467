package com.ss9205.barcodechecker.ListActivity;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.ss9205.barcodechecker.R;

/**
 * Lists the presenter's barcodes; the adapter keeps no items itself.
 */
public class ListActivityAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private ListContract.Presenter presenter;

    public ListActivityAdapter(ListContract.Presenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_listitem, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ((ViewHolder) holder).title.setText(presenter.getItem(position).getValue());
    }

    @Override
    public int getItemCount() {
        return presenter.getItemCount();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.Title)
        TextView title;

        ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }
}
