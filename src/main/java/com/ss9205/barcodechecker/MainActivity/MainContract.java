/*
 * Declares the three roles of the main screen's model-view-presenter split and the calls between
 * them. MainActivityAdapter implements AdapterView, and a screen implements View. The presenter
 * receives them through setView and setAdapterView, then pushes row content, selection mode and
 * result messages back through them. Row events go the other way, from the adapter into the
 * Presenter methods.
 */
package com.ss9205.barcodechecker.MainActivity;

import android.content.Context;

import androidx.recyclerview.widget.RecyclerView;

import com.ss9205.barcodechecker.Lib.BaseContract;
import com.ss9205.barcodechecker.Lib.Category;
import com.ss9205.barcodechecker.Lib.FileHandler;
import com.ss9205.barcodechecker.Lib.ListItem;
import com.ss9205.barcodechecker.Lib.SortOrder;

import java.util.ArrayList;

/*
    MVP pattern 사용하기 위한 인터페이스
*/

public class MainContract {
    /**
     * Per-row operations the presenter calls while binding or handling clicks. Each takes the
     * row's holder except showPopupMenu, which takes the tapped view as the popup anchor.
     */
    public interface AdapterView{
        void setCategoryInfo(RecyclerView.ViewHolder holder, ListItem item, boolean isSelectMode);
        void selectModeOn(RecyclerView.ViewHolder holder);
        void selectModeOff(RecyclerView.ViewHolder holder);
        void showPopupMenu(android.view.View v);
        void setSelected(RecyclerView.ViewHolder holder, boolean checked);
    }
    /**
     * Screen-level callbacks for navigation, list refresh, result messages and permission
     * requests, plus the Context the presenter passes to database calls.
     */
    public interface View extends BaseContract.View {
        void launchScanActivity(Category category);
        void launchListActivity(ListItem item);
        void checkAllSelected(boolean checked);
        void notifyRemoved(int position);
        void notifyUpdate();
        void showDeleteCancel();
        void showDeleteFail();
        void showDeleteSuccess();
        void showExportFail();
        void showExportCancel();
        void showExportSuccess();
        void setCountView(int count);
        void requestPermissionCamera();
        void requestPermissionStorage();
        void showSelectCheckBox(int visibility);
        void showCategoryAlreadyExist();
        Context getContext();
    }
    /**
     * Keeps the list, the select mode, the sort order and the current item; the positions in these
     * methods index the list returned by getItems.
     */
    public interface Presenter extends BaseContract.Presenter<View> {
        void onCheckedChanged(int position, boolean isChecked);
        void setOnItemClick(RecyclerView.ViewHolder holder, final int position);
        boolean setOnItemLongClick(RecyclerView.ViewHolder holder, final int position);
        void onBtnMenuClick(android.view.View view, final int position);
        void onBindViewHolder(RecyclerView.ViewHolder holder, int position);
        /**
         * lastOpened is compared against the current time in seconds, and -1 passes the time test.
         */
        boolean canShowReview(int lastOpened);
        void selectItems(boolean select);
        void setSelected(int position, boolean select);
        void setCurrentItem(int position);
        ListItem getCurrentItem();
        int getItemCount();
        int getSelectedItemCount();
        boolean isSelectMode();
        void setSort(SortOrder order);
        int getSortOrder();
        void deleteItem(int position);
        void deleteItem(ListItem item);
        void deleteSelectedItems();
        void setSelectMode(boolean selectMode);
        void addCategory(String categoryName);
        void renameCurrentCategory(String name);
        void remove(int position);
        void reloadList();
        ArrayList<ListItem> getItems();
        ListItem getItem(int position);
        int getItemPosition(ListItem item);
        void setAdapterView(AdapterView adapterView);
        ArrayList<ListItem> getSelectedItems();
        void setFileHandler(FileHandler fileHandler);
        void exportAllCategories();
        void exportSelectedCategories();
        void exportCategory();
        void setItems(ArrayList<ListItem> items);
    }
}
