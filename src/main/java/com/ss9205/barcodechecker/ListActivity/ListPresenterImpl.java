package com.ss9205.barcodechecker.ListActivity;

import com.ss9205.barcodechecker.Lib.Barcode;
import com.ss9205.barcodechecker.Lib.Category;
import com.ss9205.barcodechecker.Lib.DataManager;

import java.util.ArrayList;

public class ListPresenterImpl implements ListContract.Presenter {
    private ListContract.View view;
    private DataManager dataManager;
    private Category category;
    private ArrayList<Barcode> items;

    public ListPresenterImpl(DataManager dataManager, Category category) {
        this.dataManager = dataManager;
        this.category = category;
        this.items = new ArrayList<>();
    }

    @Override
    public void setView(ListContract.View view) {
        if (this.view == null)
            this.view = view;
    }

    @Override
    public void releaseView() {
        this.view = null;
    }

    @Override
    public void loadItems() {
        items = dataManager.getDbHandler().getBarcodes(category);
        view.notifyUpdate();
    }

    @Override
    public Category getCategory() {
        return category;
    }

    @Override
    public Barcode getItem(int position) {
        return items.get(position);
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public void deleteItem(int position) {
        Barcode item = items.remove(position);
        view.notifyRemoved(position);
        dataManager.getDbHandler().deleteItems(view.getContext(), item, false, null);
    }
}
