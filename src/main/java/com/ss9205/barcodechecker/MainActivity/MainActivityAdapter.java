/*
 * Shows category rows in a list and turns taps on them into presenter calls. The presenter owns
 * the data: the item count, the row content and the selection all come from it. It calls back
 * through the AdapterView methods here to fill a row, switch it between menu and checkbox modes,
 * tick it or open its popup menu. The popup's item handler is passed in with
 * setMenuItemClickListener before a menu is shown.
 */
package com.ss9205.barcodechecker.MainActivity;

import android.content.Context;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.widget.PopupMenu;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.ss9205.barcodechecker.Lib.Category;
import com.ss9205.barcodechecker.Lib.DBHandler;
import com.ss9205.barcodechecker.Lib.ListItem;
import com.ss9205.barcodechecker.R;

/*
    MainActivityAdapter
    카테고리 목록을 표시하는 어댑터

*/

public class MainActivityAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements MainContract.AdapterView {

    /**
     * Stays null until setMenuItemClickListener runs, and is handed to each popup built in
     * showPopupMenu.
     */
    private PopupMenu.OnMenuItemClickListener menuItemClickListener;
    private MainContract.Presenter presenter;
    protected Context context;
    protected ListItem deletedItem;
    protected DBHandler dbHandler;


    /**
     * Holds the four views of one row; they are bound from the row layout when the holder is
     * built.
     */
    public class ViewHolder extends RecyclerView.ViewHolder{
        @BindView(R.id.Title) TextView title;
        @BindView(R.id.count) TextView countAndDate;
        @BindView(R.id.buttonMenu) ImageButton btnMenu;
        @BindView(R.id.chk_selected) CheckBox selected;

        ViewHolder(View view) {
            super(view);
            ButterKnife.bind(this,view);
        }
    }

    @Override
    public void setSelected(RecyclerView.ViewHolder holder, boolean select){
        ViewHolder viewHolder = (ViewHolder) holder;
        viewHolder.selected.setChecked(select);
    }

    public MainActivityAdapter(MainContract.Presenter presenter, Context context){
        this.presenter = presenter;
        this.context = context;
        dbHandler = DBHandler.getDBhandler(context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_categoryitem,parent,false);
        return new ViewHolder(view);
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

        // The cast relies on every holder coming from onCreateViewHolder, which only builds this
        // ViewHolder.
        final ViewHolder viewHolder = (ViewHolder) holder;

        // The listeners are set again on each bind so they report the position this holder now
        // shows. The checkbox listener is attached before presenter.onBindViewHolder, so the
        // setChecked calls made while filling the row also reach presenter.onCheckedChanged for
        // this position.
        viewHolder.selected.setOnCheckedChangeListener((buttonView, isChecked) -> presenter.onCheckedChanged(position, isChecked));

        viewHolder.itemView.setOnClickListener(v -> presenter.setOnItemClick(viewHolder, position));

        viewHolder.itemView.setOnLongClickListener(v -> presenter.setOnItemLongClick(viewHolder,position));

        viewHolder.btnMenu.setOnClickListener(v -> presenter.onBtnMenuClick(v, position));

        presenter.onBindViewHolder(holder, position);

    }

    @Override
    public void setCategoryInfo(RecyclerView.ViewHolder holder, ListItem item, boolean isSelectMode){
        ViewHolder viewHolder = (ViewHolder) holder;
        viewHolder.title.setText(((Category)item).getValue());
        // The category's saved count fills the str_savedcount format string.
        viewHolder.countAndDate.setText(context.getResources().getString(R.string.str_savedcount, ((Category)item).getCount()));
        viewHolder.selected.setChecked(item.isSelected());
    }

    private void setSelectedVisibility(RecyclerView.ViewHolder holder, int visibility){
        ViewHolder viewHolder = (ViewHolder) holder;
        viewHolder.selected.setVisibility(visibility);
    }

    private void setBtnMenuVisibility(RecyclerView.ViewHolder holder, int visibility){
        ViewHolder viewHolder = (ViewHolder) holder;
        viewHolder.btnMenu.setVisibility(visibility);
    }

    @Override
    public void selectModeOn(RecyclerView.ViewHolder holder) {
        // In select mode the checkbox takes the place of the menu button; GONE also frees the
        // button's space in the layout.
        setBtnMenuVisibility(holder, View.GONE);
        setSelectedVisibility(holder, View.VISIBLE);
    }

    @Override
    public void selectModeOff(RecyclerView.ViewHolder holder) {
        // Back in normal mode the menu button returns and the checkbox leaves the layout.
        setBtnMenuVisibility(holder, View.VISIBLE);
        setSelectedVisibility(holder, View.GONE);
    }

    @Override
    public void showPopupMenu(View v) {
        PopupMenu popupMenu = new PopupMenu(context,v);
        popupMenu.getMenuInflater().inflate(R.menu.menu_popup,popupMenu.getMenu());
        popupMenu.setOnMenuItemClickListener(menuItemClickListener);

        // The delete label is rebuilt as a span tinted colorAccent across its whole length. It is
        // set on menu index 2, so menu_popup must hold at least three items.
        SpannableString spanString = new SpannableString(context.getResources().getString(R.string.menu_delete));
        spanString.setSpan(new ForegroundColorSpan(context.getColor(R.color.colorAccent)), 0, spanString.length(),0);
        popupMenu.getMenu().getItem(2).setTitle(spanString);

        popupMenu.show();
    }

    @Override
    public int getItemCount() {
        // The row count is read from the presenter, so it changes as soon as the presenter's list
        // does.
        return presenter.getItemCount();
    }

    public void setMenuItemClickListener(PopupMenu.OnMenuItemClickListener listener){
        this.menuItemClickListener = listener;
    }

}
