package com.ss9205.barcodechecker.Lib;

/**
 * A named category and the number of barcodes it holds.
 */
public class Category extends ListItem {
    private final String value;
    private final int count;

    public Category(String value, int count, int id, long date) {
        super(id, date);
        this.value = value;
        this.count = count;
    }

    public String getValue() {
        return value;
    }

    public int getCount() {
        return count;
    }
}
