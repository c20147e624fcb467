/*
 * Defines the two sides of the scan screen. The View interface lists the callbacks the presenter
 * uses to drive the screen. The Presenter interface lists the input events and list queries that
 * the activity and the adapter call.
 */
package com.ss9205.barcodechecker.ScanActivity;

import com.journeyapps.barcodescanner.BarcodeResult;
import com.ss9205.barcodechecker.Lib.Barcode;
import com.ss9205.barcodechecker.Lib.BaseContract;

public class ScanContract {
    public interface View extends BaseContract.View {

        void setBarcodeCount(int newCnt);

        void successResponse(String result);

        void duplicatedResponse();

        void notifyUpdate();

        void setDisplayon();

        void vibrate(boolean duplicated);

        /**
         * Ends the screen with the overflow result code once the category is full.
         */
        void finishWithOverflow();
    }

    public interface Presenter extends BaseContract.Presenter<View> {

        void onCreate();

        String getCategoryName();

        void onDeleteBtnClicked(int position);

        Barcode getItem(int position);

        int getNewItemCount();

        void addNewItem(Barcode barcode);

        void barcodeResult(BarcodeResult result);

        void barcodeManualResult(String str);

        @Override
        void setView(View view);

        @Override
        void releaseView();
    }

}
