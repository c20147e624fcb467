/*
 * Writes all categories into one barcodeList.zip inside a new barcodeList directory under the
 * chosen document tree. Each category becomes an entry named after its value with .txt added. The
 * archive is complete only once closeStream has run.
 */
package com.ss9205.barcodechecker.Lib;

import android.content.Context;
import android.net.Uri;

import androidx.documentfile.provider.DocumentFile;

import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class ZipExportStream implements FileExportStream {
    OutputStream outputStream;
    ZipOutputStream zipoutput;
    DocumentFile master;
    DocumentFile working;
    Context context;

    public ZipExportStream(Context context, Uri uri){
        this.context = context;
        master = DocumentFile.fromTreeUri(context,uri);
    }

    @Override
    public boolean init(){
        try {
            working = master.createDirectory("barcodeList");
            DocumentFile file = working.createFile("application/zip", "barcodeList.zip");
            outputStream = context.getContentResolver().openOutputStream(file.getUri());
            zipoutput = new ZipOutputStream(outputStream);
        } catch (IOException ex){
            return false;
        } catch (NullPointerException ex){
            return false;
        }

        return true;
    }

    @Override
    public void addItem(Category category) throws IOException {
        // Two categories with the same value give the same entry name, and putNextEntry then
        // throws a ZipException for the duplicate entry.
        ZipEntry entry = new ZipEntry(category.getValue() + ".txt");
        zipoutput.putNextEntry(entry);
    }

    @Override
    public void writeItem(String item) throws IOException {
        // Encodes with the platform's default charset.
        zipoutput.write(item.getBytes());
    }

    @Override
    public void closeEntry() throws IOException {
        zipoutput.closeEntry();
    }

    @Override
    public void closeStream() throws IOException {
        // Closing the ZipOutputStream writes the archive's central directory. Without it, the file
        // cannot be read as a zip.
        zipoutput.close();
        outputStream.close();
    }

    @Override
    public Uri getUri() {
        // Gives the directory that holds the archive, not the zip file itself.
        return working.getUri();
    }
}
