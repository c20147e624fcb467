/*
 * The steps of one export: init, then for each category addItem, writeItem and closeEntry, and
 * last closeStream.
 */
package com.ss9205.barcodechecker.Lib;

import android.net.Uri;

import java.io.IOException;

public interface FileExportStream {
    boolean init();
    void addItem(Category category) throws IOException;
    void writeItem(String item) throws IOException;
    void closeEntry() throws IOException;
    void closeStream() throws IOException;
    Uri getUri();
}
