/*
 * Exports the barcodes of a list of categories into a document tree the user picked, through a
 * FileExecutor. The constructor picks a text or zip stream from the export-type preference and
 * sets actionCallback as the executor's job. execute() then runs that job on a background thread.
 * The job reads each category's barcodes from DBHandler, writes one value per line and reports
 * progress. It returns the number of categories exported, or FAILTOEXPORT.
 */
package com.ss9205.barcodechecker.Lib;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import java.io.IOException;
import java.util.ArrayList;

public class FileHandler {
    private ArrayList<ListItem> categories;
    /**
     * Number of categories fully written. It becomes FAILTOEXPORT when an IOException occurs.
     */
    private int resultCnt = 0;

    private FileExecutor<String> executor;
    private DBHandler handler;

    /**
     * FileExecutor reports this value as a failure, and FileNotificationManager picks the failed
     * text for it.
     */
    public final static int FAILTOEXPORT = -1;

    public final static int WRITE_REQUEST_CODE = 43;

    private FileExportStream stream;

    public FileHandler(Context context, ArrayList<ListItem> categories, Uri uri){
        this(context,uri);
        this.categories = categories;
    }

    /**
     * The format preference is read only here, so a change to it applies only to handlers built
     * afterwards. If this constructor is used, setCategories must be called before execute.
     */
    public FileHandler(Context context, Uri uri){
        if(PreferenceHandler.getPreferenceHandler(context).getPref_exportType() == ExportType.TXT){
            createTxtStream(context, uri);
        }else{
            createZipStream(context, uri);
        }

        handler = DBHandler.getDBhandler(context);
        executor = new FileExecutor<>(context);
        executor.setActionCallback(new ActionCallback<String>() {
            @Override
            public int execute(String params) {
                return actionCallback(params);
            }
        });
    }

    private void createTxtStream(Context context, Uri uri){
        stream = new TxtExportStream(context, uri);
    }

    private void createZipStream(Context context, Uri uri){
        stream = new ZipExportStream(context, uri);
    }

    public void setCategories(ArrayList<ListItem> categories){
        this.categories = categories;
    }

    public void setCallback(AsyncBackgroundCallback callback){
        executor.setBackgroundCallback(callback);
    }

    /**
     * Runs on the executor's thread. The params argument is not read.
     */
    private int actionCallback(String params){
        int finCnt = 0;
        resultCnt = 0;
        try {
            // If the stream is missing or cannot be prepared, the job stops before any category is
            // touched.
            if(stream == null || !stream.init())
                return FAILTOEXPORT;

            for(ListItem item : categories){
                // Every item must be a Category. Any other kind throws ClassCastException, which
                // FileExecutor reports as a failed export.
                Category category = (Category) item;
                // Cancellation is checked once per category, so the category being written is
                // finished first.
                if(executor.cancelled()) return FAILTOEXPORT;
                Log.d("File", "Start : "+category.getValue());
                ArrayList<Barcode> barcodes = handler.getBarcodes(category);

                stream.addItem(category);

                int total = barcodes.size();
                Log.d("File", "Count : "+total);
                // The maximum grows one category at a time. For categories of 300 and then 200
                // barcodes, the second category runs from 300 to 500 of 500.
                executor.notifyProgress(String.valueOf(finCnt),String.valueOf(finCnt + total), category.getValue());

                // Update the progress about every 1% of the category's barcodes
                int interval = (total/100) == 0 ? 1 : (total / 100);
                for(int progress = 0; progress < total; progress++){
                    // For total 250 the interval is 2, so progress is posted at 0, 2, 4 and so on.
                    // For total 50 it is 1, so every barcode is posted.
                    if(progress % interval == 0){
                        executor.notifyProgress(String.valueOf(finCnt + progress),String.valueOf(finCnt + total));
                    }
                    stream.writeItem(barcodes.get(progress).getValue()+"\n");
                }
                resultCnt++;
                finCnt += total;

                stream.closeEntry();
                Log.d("File", "End : "+category);
            }

            stream.closeStream();
        } catch (IOException e) {
            e.printStackTrace();
            resultCnt = FAILTOEXPORT;
        }

        // An empty category list returns 0, which FileExecutor reports with the nothing-to-export
        // text.
        return resultCnt;
    }

    public void execute(){
        executor.execute("");
    }
}
