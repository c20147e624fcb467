package com.ss9205.barcodechecker.Lib;

/**
 * A scanned or typed value stored in the category categoryId.
 */
public class Barcode extends ListItem {
    private final String value;
    private final int categoryId;

    public Barcode(String value, int categoryId, int id) {
        super(id, null);
        this.value = value;
        this.categoryId = categoryId;
    }

    public Barcode(String value, int categoryId, int id, long date) {
        super(id, date);
        this.value = value;
        this.categoryId = categoryId;
    }

    public String getValue() {
        return value;
    }
}
