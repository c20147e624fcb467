package com.ss9205.barcodechecker.Lib;

import java.io.Serializable;

/**
 * A row of either list: a category or a barcode. date is null where none was stored.
 */
public class ListItem implements Serializable {
    private final int id;
    private final Long date;
    private boolean selected;

    public ListItem(int id, Long date) {
        this.id = id;
        this.date = date;
    }

    public int getId() {
        return id;
    }

    public Long getDate() {
        return date;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
