/*
 * Decides what happens to each scanned or typed value and holds the session state. onCreate loads
 * the category's stored values into a set used for duplicate checks and records the total. Each
 * accepted value is written through the database handler, added to the set, counted, and pushed
 * onto a ten-item recent list that the adapter shows. Scans must pass a format filter, the size
 * limit and a time gap before the duplicate check; typed values skip the filter and the gap.
 * Preferences are read once in the constructor and are not read again.
 */
package com.ss9205.barcodechecker.ScanActivity;

import com.journeyapps.barcodescanner.BarcodeResult;
import com.ss9205.barcodechecker.Lib.Barcode;
import com.ss9205.barcodechecker.Lib.Category;
import com.ss9205.barcodechecker.Lib.DBHandler;
import com.ss9205.barcodechecker.Lib.DataManager;

import java.util.ArrayList;
import java.util.HashSet;

public class ScanPresenterImpl implements ScanContract.Presenter {

    /**
     * Maximum number of barcodes per category. Reaching it ends the screen with the overflow
     * result.
     */
    private static final int MAXFILELEN = 10000;
    private ScanContract.View view;
    /**
     * newCnt counts values saved in this session. totalCnt counts everything stored in the
     * category, including values loaded in onCreate.
     */
    private int newCnt;
    private int totalCnt;
    private DataManager dataManager;
    private Category category;
    /**
     * Holds the values already in the category plus those saved this session. Duplicate detection
     * relies on it.
     */
    private HashSet<String> hashSet;
    private ArrayList<Barcode> newItems;
    /**
     * Indexed by barcodeType. Index 0 is empty and applies no filter, index 1 lists
     * one-dimensional formats and index 2 lists two-dimensional ones. The names are compared with
     * BarcodeFormat.toString().
     */
    private final String[][] supportedType = {
            {},
            {
                    "UPC_EAN_EXTENSION",
                    "CODABAR",
                    "CODE_39",
                    "CODE_93",
                    "CODE_128",
                    "EAN_8",
                    "EAN_13",
                    "ITF",
                    "UPC_A",
                    "UPC_E"
            },
            {
                    "RSS_EXPANDED",
                    "RSS_14",
                    "MAXICODE",
                    "QR_CODE",
                    "DATA_MATRIX",
                    "AZTEC",
                    "PDF_417"
            }
    };

    /**
     * Minimum gap in milliseconds between accepted camera scans.
     */
    private int delay;
    private boolean duplicatedon;
    private boolean soundon;
    private boolean vibrateon;
    private boolean displayon;
    private int barcodeType;

    /**
     * Time of the last accepted scan. The starting value of 0 lets the first scan through.
     */
    private long lastTimestamp;
    private boolean savingInprogress;

    public ScanPresenterImpl(DataManager dataManager, Category category) {
        this.dataManager = dataManager;
        this.newCnt = 0;
        this.totalCnt = 0;
        this.category = category;
        this.newItems = new ArrayList<>();
        this.hashSet = new HashSet<>();
        this.lastTimestamp = 0;

        this.delay = this.dataManager.getPreferences().getPref_delay();
        this.duplicatedon = this.dataManager.getPreferences().getPref_duplicatedon();
        this.soundon = this.dataManager.getPreferences().getPref_soundon();
        this.vibrateon = this.dataManager.getPreferences().getPref_vibrateon();
        this.displayon = this.dataManager.getPreferences().getPref_displayon();
        this.barcodeType = this.dataManager.getPreferences().getPref_barcodeType();
    }

    @Override
    public void setView(ScanContract.View view) {
        // Keeps the first view it is given. A new view is taken only after releaseView.
        if(this.view == null)
            this.view = view;
    }

    @Override
    public void releaseView() {
        this.view = null;
    }

    @Override
    public void onCreate() {
        ArrayList<Barcode> data = dataManager.getDbHandler().getBarcodes(category);

        for(Barcode barcode : data)
            hashSet.add(barcode.getValue());

        totalCnt = data.size();

        // This branch does not return after finishing, so the steps below still run.
        if(totalCnt >= MAXFILELEN){
            view.finishWithOverflow();
        }

        if(displayon)
            view.setDisplayon();

        // Shows 0 at the start, because newCnt counts only this session.
        view.setBarcodeCount(newCnt);
    }

    @Override
    public String getCategoryName() {
        return category.getValue();
    }

    @Override
    public void onDeleteBtnClicked(int position) {
        // Removes the value from the database, the duplicate set and the recent list, so it is no
        // longer treated as already seen.
        newCnt--;
        totalCnt--;
        dataManager.getDbHandler().deleteItems(view.getContext(), newItems.get(position), false, null);
        hashSet.remove(newItems.get(position).getValue());
        newItems.remove(position);
        view.setBarcodeCount(newCnt);
        view.notifyUpdate();
    }

    @Override
    public Barcode getItem(int position) {
        return newItems.get(position);
    }

    @Override
    public int getNewItemCount() {
        return newItems == null ? 0 : newItems.size();
    }

    @Override
    public void addNewItem(Barcode barcode) {
        // Newest items go first. With 10 items, adding one makes 11, and the item at index 10, the
        // oldest, is dropped. Only this list is trimmed; the database keeps every value.
        newItems.add(0, barcode);

        if (newItems.size() > 10) {
            newItems.remove(10);
        }
    }

    @Override
    public void barcodeResult(BarcodeResult barcodeResult) {


        // Example: with barcodeType 1, a QR_CODE result matches none of the names and is ignored
        // with no feedback. With type 0 this check is skipped.
        String[] typeSet = supportedType[barcodeType];

        if(barcodeType == 1 || barcodeType == 2) { //1차원 ,2차원 바코드를 선택한 경우 형식에 맞지 않으면 예외처리

            int match = -1;

            for (int i = 0; i < typeSet.length; ++i)
                if (barcodeResult.getBarcodeFormat().toString().equals(typeSet[i])) {
                    match = i;
                    break;
                }

            if (match == -1) //아니면 패스.
                return;
        }
        //1차원, 2차원 바코드가 포함되어 있어야 스캔된다. 1차원 바코드를 읽어도 2차원 바코드 탭에서는 기록되지 않음.


        String value = barcodeResult.getText();



        if (totalCnt >= MAXFILELEN) { //파일의 최대 길이는 10000으로 제한.
            view.finishWithOverflow();
            return;
        }

        // Example: with delay 1500 and the last accepted scan at 10000 ms, a scan at 11000 is
        // dropped and lastTimestamp stays unchanged. A scan at 11500 is then accepted, because
        // dropped scans do not extend the wait.
        if(System.currentTimeMillis() - lastTimestamp < delay) //시간 delay 보다 빠르면 pass
            return;
        else
            lastTimestamp = System.currentTimeMillis();

        // When duplicates are off, an empty value is handled like a duplicate.
        if (!duplicatedon && (value.isEmpty() || hashSet.contains(value))) {
            //allowduplicated를 비활성화 한 상태에서 값이 비어있거나 이미 존재하는 상태
            view.duplicatedResponse();
        } else {



            // FAILADDBARCODE means the insert failed, and nothing is counted. Any other value becomes
            // the new Barcode's id.
            int result = dataManager.getDbHandler().addBarcode(category, value);

            // A result equal to FAILADDBARCODE means the insert failed and nothing is counted. Any
            // other result becomes the new Barcode's id.
            if (result != DBHandler.FAILADDBARCODE) {
                newCnt++;
                totalCnt++;

                if (vibrateon) {
                    // Checked before the value is added below, so true means the value was already
                    // stored. That only happens when duplicates are allowed, and it gives the
                    // double pulse.
                    if (hashSet.contains(value)) // 이미 존재하는 값.
                        view.vibrate(true);
                    else
                        view.vibrate(false);
                }

                view.successResponse(value);
                view.setBarcodeCount(newCnt);
                // Added after the vibrate check; otherwise every value would look like a
                // duplicate.
                hashSet.add(value);

                if (soundon) {
                    BeepPlayer.play();
                }
                //기록 성공했고,
                //새로 기록한것이거나
                //duplicated를 허용한 상태인 경우 list의 제일 위에 결과를 보여준다.
                addNewItem(new Barcode(value, category.getId(), result));
                // The row id stored in the new Barcode lets a later delete target this exact
                // entry.
                view.notifyUpdate();
            }
        }

    }

    @Override
    public void barcodeManualResult(String value) {

        if(savingInprogress){
            savingInprogress = false;
            return;
        }else{
            savingInprogress = false;
        }

        // Typed values follow the same size limit and duplicate rules as scans, but they skip the
        // format filter and the time gap, and no beep plays.
        if (totalCnt >= MAXFILELEN) { //파일의 최대 길이는 10000으로 제한.
            view.finishWithOverflow();
            return;
        }

        if (!duplicatedon && (value.isEmpty() || hashSet.contains(value))) {
            //allowduplicated를 비활성화 한 상태에서 값이 비어있거나 이미 존재하는 상태
            view.duplicatedResponse();
        } else {



            int result = dataManager.getDbHandler().addBarcode(category, value);
            if (result != DBHandler.FAILADDBARCODE) {
                newCnt++;
                totalCnt++;

                if (vibrateon) {
                    if (hashSet.contains(value)) // 이미 존재하는 값.
                        view.vibrate(true);
                    else
                        view.vibrate(false);
                }

                view.successResponse(value);
                view.setBarcodeCount(newCnt);
                hashSet.add(value);
                //기록 성공했고,
                //새로 기록한것이거나
                //duplicated를 허용한 상태인 경우 list의 제일 위에 결과를 보여준다.
                addNewItem(new Barcode(value, category.getId(), result));
                view.notifyUpdate();
            }
        }

    }
}
