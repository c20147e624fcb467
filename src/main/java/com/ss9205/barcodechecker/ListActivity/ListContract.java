package com.ss9205.barcodechecker.ListActivity;

import com.ss9205.barcodechecker.Lib.Barcode;
import com.ss9205.barcodechecker.Lib.BaseContract;
import com.ss9205.barcodechecker.Lib.Category;

/*
    MVP contract of the list of one category's barcodes
*/

public class ListContract {
    public interface View extends BaseContract.View {
        void notifyUpdate();
        void notifyRemoved(int position);
    }

    public interface Presenter extends BaseContract.Presenter<View> {
        /**
         * Reads the category's barcodes again, newest first.
         */
        void loadItems();
        Category getCategory();
        Barcode getItem(int position);
        int getItemCount();
        /**
         * Removes the row at once; the database delete runs in the background.
         */
        void deleteItem(int position);
    }
}
