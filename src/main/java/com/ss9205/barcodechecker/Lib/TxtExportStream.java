/*
 * Writes each category as its own plain-text file inside a barcodeList directory made under the
 * chosen document tree. Every entry opens a buffered stream, and closeEntry closes it.
 */
package com.ss9205.barcodechecker.Lib;

import android.content.Context;
import android.net.Uri;

import androidx.documentfile.provider.DocumentFile;

import java.io.BufferedOutputStream;
import java.io.IOException;

public class TxtExportStream implements FileExportStream{
    Uri uri;
    Context context;
    DocumentFile working;
    DocumentFile master;
    BufferedOutputStream stream;

    public TxtExportStream(Context context, Uri uri){
        this.context = context;
        // The uri must be a tree uri granted by the document picker.
        master = DocumentFile.fromTreeUri(context,uri);
    }

    @Override
    public boolean init() {
        // createDirectory returns null on failure, which init reports as false.
        working = master.createDirectory("barcodeList");
        if(working == null) return false;
        else return true;
    }

    @Override
    public void addItem(Category category) throws IOException {
        // Names the file after the category value, with a text/plain MIME type.
        uri = working.createFile("text/plain", category.getValue()).getUri();
        stream = new BufferedOutputStream(context.getContentResolver().openOutputStream(uri));
    }

    @Override
    public void writeItem(String item) throws IOException {
        // Encodes with the platform's default charset.
        stream.write(item.getBytes());
    }

    @Override
    public void closeEntry() throws IOException {
        stream.close();
    }

    @Override
    public void closeStream() throws IOException {
        // There is nothing left to close, since each file's stream was closed in closeEntry.
        return;
    }

    @Override
    public Uri getUri() {
        // Gives the directory, not any one file.
        return working.getUri();
    }
}
