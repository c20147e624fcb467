/*
 * Runs one export job on a pooled background thread while a horizontal progress dialog and a
 * notification show its state. execute() clears the cancel flag, shows the dialog, posts the start
 * notification and passes params to the ActionCallback on a pool thread. While it runs, the job
 * reports through notifyProgress and checks cancelled(). Its returned count goes to notifyEnd.
 * Every dialog and notification update is posted to the main looper, so the job itself never
 * touches the UI. The ActionCallback must be set before execute is called.
 */
package com.ss9205.barcodechecker.Lib;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.core.os.HandlerCompat;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class FileExecutor<T> {
    private ActionCallback<T> actionCallback;
    private AsyncBackgroundCallback backgroundCallback;
    private FileNotificationManager notificationManager;
    /**
     * The cached pool makes a new thread when none is idle, so overlapping execute calls run side
     * by side.
     */
    private ExecutorService executorService = Executors.newCachedThreadPool();
    private Handler mainThreadHandler = HandlerCompat.createAsync(Looper.getMainLooper());
    final private ProgressDialog progressDialog;
    /**
     * Volatile because cancel() sets it on the main thread while the job thread reads it through
     * cancelled().
     */
    private volatile boolean isCancelled = false;

    public FileExecutor(Context context){
        progressDialog = new ProgressDialog(context);
        notificationManager = new FileNotificationManager(context);
    }


    public void setBackgroundCallback(AsyncBackgroundCallback backgroundCallback){
        this.backgroundCallback = backgroundCallback;
    }
    public void setActionCallback(ActionCallback<T> actionCallback){
        this.actionCallback = actionCallback;
    }

    /**
     * Must run on the main thread because it shows the dialog directly.
     */
    protected void execute(final T params){
        isCancelled = false;
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setIndeterminate(false);
        progressDialog.show();
        // Closing the dialog with back, or by touching outside it, counts as a cancel of the job.
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                cancel();
            }
        });
        notificationManager.notifyStart();
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    int fileCnt = actionCallback.execute(params);
                    // A cancelled job ends with the cancel report alone.
                    if(!cancelled()) notifyEnd(fileCnt);
                }
                catch (Exception ex){
                    // Any exception from the job is reported as a failed export.
                    notifyEnd(FileHandler.FAILTOEXPORT);
                }
            }
        });
    }

    /**
     * values[0] is the progress and values[1] the maximum, both parsed as integers. An optional
     * values[2] becomes the dialog message. For example ("150", "400", "Fruits") shows 150 of 400
     * with the text Fruits.
     */
    public void notifyProgress(final String... values) {
        mainThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                if(values.length == 3) progressDialog.setMessage(values[2]);
                progressDialog.setProgress(Integer.valueOf(values[0]));
                progressDialog.setMax(Integer.valueOf(values[1]));
            }
        });
    }

    /**
     * Sets the flag at once, so the job sees it the next time it checks. The notification, the
     * dismissal and the onCancelled callback are posted to the main thread.
     */
    public void cancel(){
        isCancelled = true;
        mainThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                notificationManager.notifyCancel();
                progressDialog.dismiss();
                if(backgroundCallback != null){
                    backgroundCallback.onCancelled();
                }
            }
        });
    }

    public boolean cancelled(){
        return isCancelled;
    }

    public void notifyEnd(final Integer result){
        mainThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                Log.d("File", result+"");
                // 0 and below are failures: -1 (FAILTOEXPORT) and 0 each get their own failure
                // text in FileNotificationManager. Any positive count is reported as success.
                if(result <= 0){
                    notificationManager.notifyFail(result);
                }else{
                    notificationManager.notifySuccess();
                }
                progressDialog.dismiss();
                if(backgroundCallback != null) backgroundCallback.onPostExecute(result);
            }
        });
    }


}
