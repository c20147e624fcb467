/*
 * Holds the main screen's category list, applies user actions to it, and tells the view and the
 * row adapter what to redraw. reloadList loads items from the database, setSort sorts them in
 * place, and each item carries its own selected flag, which select mode, the counts and the
 * exports all read. Deletes and exports run through asynchronous handlers whose callbacks report
 * to the view. So setView, setAdapterView and setFileHandler must be called before those paths are
 * used.
 */
package com.ss9205.barcodechecker.MainActivity;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.ss9205.barcodechecker.Lib.AsyncBackgroundCallback;
import com.ss9205.barcodechecker.Lib.Category;
import com.ss9205.barcodechecker.Lib.DBHandler;
import com.ss9205.barcodechecker.Lib.DataManager;
import com.ss9205.barcodechecker.Lib.FileHandler;
import com.ss9205.barcodechecker.Lib.ListItem;
import com.ss9205.barcodechecker.Lib.SortOrder;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;

public class MainPresenterImpl implements MainContract.Presenter {

    private MainContract.View view;
    private MainContract.AdapterView adapterView;
    private boolean isSelectedMode;
    /**
     * Index of the row whose menu was opened last. It starts at 0, and getCurrentItem returns null
     * when it falls outside the list.
     */
    private int selectedPosition;
    private SortOrder sortOrder;
    private ArrayList<ListItem> items;
    private FileHandler fileHandler;
    private DataManager dataManager;

    public MainPresenterImpl(DataManager manager){
        this.dataManager = manager;
        isSelectedMode = false;
        items = new ArrayList<>();
    }

    @Override
    public void setView(MainContract.View view) {
        // Only the first view is kept; a later call is ignored until releaseView clears it.
        if(this.view == null){
            this.view = view;
        }
    }

    @Override
    public void releaseView() {
        this.view = null;
    }

    @Override
    public void setAdapterView(MainContract.AdapterView adapterView) {
        this.adapterView = adapterView;
    }

    @Override
    public void setFileHandler(final FileHandler fileHandler) {
        this.fileHandler = fileHandler;
        // A row count above zero counts as success and also leaves select mode.
        // FileHandler.FAILTOEXPORT shows a failure, and any other value, such as zero, shows
        // nothing.
        this.fileHandler.setCallback(new AsyncBackgroundCallback() {
            @Override
            public void onPostExecute(Integer row) {
                if(row > 0) {
                    view.showExportSuccess();
                    setSelectMode(false);
                }
                else if (row == FileHandler.FAILTOEXPORT){
                    view.showExportFail();
                }
            }
            @Override
            public void onCancelled() {
                view.showExportCancel();
            }
        });
    }

    @Override
    public void exportAllCategories() {
        fileHandler.setCategories(getItems());
        fileHandler.execute();
    }

    @Override
    public void exportCategory() {
        // The current item is wrapped in a one-element list so a single export uses the same path
        // as many. With no valid current item, nothing is exported.
        Category curItem = (Category) getCurrentItem();
        if(curItem != null) {
            ArrayList<ListItem> items = new ArrayList<>();
            items.add(curItem);
            fileHandler.setCategories(items);
            fileHandler.execute();
        }
    }

    @Override
    public void exportSelectedCategories() {
        fileHandler.setCategories(getSelectedItems());
        fileHandler.execute();
    }

    @Override
    public void onCheckedChanged(int position, boolean isChecked) {
        setSelected(position, isChecked);
        // All-selected is a count comparison. With 5 rows and 5 ticked the header box is checked,
        // with 4 it is not, and an empty list gives 0 == 0, which is true.
        view.checkAllSelected(getItemCount() == getSelectedItemCount());
    }

    @Override
    public void setOnItemClick(RecyclerView.ViewHolder holder, final int position) {
        // In select mode a tap only flips the row's checkbox; its change listener then updates the
        // item through onCheckedChanged.
        if(isSelectMode()){
            adapterView.setSelected(holder, !getItem(position).isSelected());
        }else {
            view.launchListActivity(getItem(position));
        }
    }

    @Override
    public boolean setOnItemLongClick(RecyclerView.ViewHolder holder, int position) {
        // The pressed item is marked before notifyUpdate, so the redraw shows every checkbox with
        // this one ticked. Returning false leaves the long click unconsumed.
        if(!isSelectMode()){
            setSelectMode(true);
            getItem(position).setSelected(true);
            view.notifyUpdate();
        }
        return false;
    }

    @Override
    public void onBtnMenuClick(View view, final int position){
        setCurrentItem(position);
        adapterView.showPopupMenu(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ListItem item = getItem(position);
        adapterView.setCategoryInfo(holder, item, isSelectMode());
        // Visibility is set on every bind because holders are reused, and a row bound in one mode
        // may next show an item in the other mode.
        if(isSelectMode()){
            adapterView.selectModeOn(holder);
            adapterView.setSelected(holder, item.isSelected());
        } else
            adapterView.selectModeOff(holder);
    }

    @Override
    public void setSelectMode(boolean selectMode) {
        isSelectedMode = selectMode;
        // Leaving select mode clears every item's flag through selectItems, which refreshes the
        // list, and then refreshes it again.
        if(!isSelectedMode) {
            view.showSelectCheckBox(View.GONE);
            selectItems(false);
            view.notifyUpdate();
        }else{
            view.showSelectCheckBox(View.VISIBLE);
        }
    }

    @Override
    public boolean isSelectMode() { return isSelectedMode; }

    /**
     * The position is found with indexOf, which uses equals. An item not in the list gives -1, and
     * getItem(-1) throws.
     */
    public void deleteItem(final ListItem item) {
        deleteItem(getItemPosition(item));
    }

    public void deleteItem(int position) {
        // The item leaves the in-memory list before the asynchronous database delete starts. A
        // failure or a cancel is only reported, and the item is not put back.
        ListItem item = getItem(position);
        remove(position);
        dataManager.getDbHandler().deleteItems(view.getContext(), item, true, new AsyncBackgroundCallback() {
            @Override
            public void onPostExecute(Integer row) {

                if (row > 0) {
                    view.showDeleteSuccess();
                } else {
                    view.showDeleteFail();
                }
            }

            @Override
            public void onCancelled() {
                view.showDeleteCancel();
            }
        });
    }

    public void deleteSelectedItems(){
        // Unlike a single delete, the selected items stay in the in-memory list. The callback
        // leaves select mode, unticking them, after success or failure but not after a cancel.
        ArrayList<ListItem> removeItems = getSelectedItems();

        dataManager.getDbHandler().deleteItems(view.getContext(), removeItems, true, new AsyncBackgroundCallback() {
            @Override
            public void onPostExecute(Integer row) {

                if (row > 0) {
                    view.showDeleteSuccess();
                } else {
                    view.showDeleteFail();
                }
                setSelectMode(false);
            }

            @Override
            public void onCancelled() {
                view.showDeleteCancel();
            }
        });
    }

    @Override
    public int getSortOrder() {
        // setSort must have run first, because sortOrder starts unset.
        return sortOrder.ordinal();
    }

    @Override
    public void setSort(SortOrder sort) {
        this.sortOrder = sort;
        switch (sort){
            case NAME:
                // Sorts by name with String.compareTo, which is case-sensitive: an uppercase 'B'
                // comes before a lowercase 'a'.
                Collections.sort(items,new Comparator<ListItem>() {
                    @Override
                    public int compare(ListItem o1, ListItem o2) {
                        return ((Category)o1).getValue().compareTo(((Category)o2).getValue());
                    }
                });
                break;
            case DATEASEC:
                Collections.sort(items,new Comparator<ListItem>() {
                    @Override
                    public int compare(ListItem o1, ListItem o2) {

                        // Ascending: undated items come first, and two dated items compare by
                        // their dates.
                        return (o1.getDate() == null) ?
                                (o2.getDate() == null) ? 0 : -1 :
                                (o2.getDate() == null) ? 1 : o1.getDate().compareTo(o2.getDate());
                    }
                });
                break;
            case DATEDESC:
                Collections.sort(items,new Comparator<ListItem>() {
                    @Override
                    public int compare(ListItem o1, ListItem o2) {
                        // Descending swaps the operands for dated items and puts undated items
                        // last, the mirror of DATEASEC.
                        return (o1.getDate() == null) ?
                                (o2.getDate() == null) ? 0 : 1 :
                                (o2.getDate() == null) ? -1 : o2.getDate().compareTo(o1.getDate());
                    }
                });
                break;
        }

        view.notifyUpdate();
    }

    @Override
    public void reloadList() {
        // Replaces the list with a fresh database read in the order getCategories returns; an
        // earlier sort is not re-applied.
        setItems(dataManager.getDbHandler().getCategories());
        view.notifyUpdate();
        view.setCountView(getItemCount());
    }

    @Override
    public void renameCurrentCategory(String name){
        // The new name goes through the database and only EXISTEDCATEGORY is reported; the
        // in-memory list is not refreshed here.
        if(dataManager.getDbHandler().updateCategory((Category) getCurrentItem(), name) == DBHandler.EXISTEDCATEGORY)
            view.showCategoryAlreadyExist();
    }

    @Override
    public void addCategory(String categoryName){
        // Unless the name exists, the new category is looked up by name and the scan screen opens.
        if( dataManager.getDbHandler().addCategory(categoryName) == DBHandler.EXISTEDCATEGORY )
            view.showCategoryAlreadyExist();
        else {
            // The category is read back by name to get the stored record for the scan screen.
            Category category = dataManager.getDbHandler().getCategoryByName(categoryName);
            view.launchScanActivity(category);
        }
    }

    public void remove(int position){
        items.remove(position);
    }

    public void setSelected(int position, boolean select){
        items.get(position).setSelected(select);
    }

    public void setCurrentItem(int position){
        selectedPosition = position;
    }

    public ArrayList<ListItem> getSelectedItems(){
        ArrayList<ListItem> result = new ArrayList<>();
        for(ListItem item : items){
            if (item.isSelected()) result.add(item);
        }
        return result;
    }

    public ListItem getCurrentItem(){
        // With 3 items, positions 0 to 2 return an item, while 3 or -1 return null.
        return items.size() <= selectedPosition || selectedPosition < 0 ? null : items.get(selectedPosition);
    }

    public int getSelectedItemCount() {
        int count = 0;
        for(ListItem item : items){
            if(item.isSelected()) count++;
        }
        return count;
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    public void selectItems(boolean select) {
        for(ListItem item : items){
            item.setSelected(select);
        }
        view.notifyUpdate();
    }

    public ArrayList<ListItem> getItems() { return items; }

    public ListItem getItem(int position) { return items.get(position); }

    public int getItemPosition(ListItem item) { return items.indexOf(item); }

    public boolean canShowReview(int lastOpened){
        int barcodeCount = dataManager.getDbHandler().getBarcodeCount();
        // The current time in whole seconds, for comparison with lastOpened.
        int now = (int) (Calendar.getInstance().getTimeInMillis() / 1000);

        // True only with more than 40 saved barcodes and either a lastOpened of -1 or more than
        // 2419200 seconds (28 days) since it. For example, 41 barcodes and 30 days pass, while 40
        // barcodes never do.
        return (barcodeCount > 40) && (lastOpened == -1 || now - lastOpened > 2419200);
    }

    /**
     * Stores the given list itself, so later sorts and removals act on the caller's list.
     */
    public void setItems(ArrayList<ListItem> items) { this.items = items; }
}
