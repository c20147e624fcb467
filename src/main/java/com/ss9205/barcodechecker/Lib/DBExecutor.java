/*
 * Runs one ActionCallback on a background thread pool and delivers its integer status to an
 * AsyncBackgroundCallback on the main thread, optionally behind a horizontal progress dialog.
 * Callers set both callbacks, then call execute with the input. While running, the job may call
 * notifyProgress and poll cancelled. cancel and notifyEnd each post to the main thread, dismiss
 * the dialog and call the matching callback method, so a cancelled job that still finishes can
 * deliver onCancelled and then onPostExecute.
 */
package com.ss9205.barcodechecker.Lib;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;

import androidx.core.os.HandlerCompat;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DBExecutor<T>  {
    private final ProgressDialog progressDialog;
    private ExecutorService executorService = Executors.newCachedThreadPool(); //this class needs to be executed after creation
    private Handler mainThreadHandler = HandlerCompat.createAsync(Looper.getMainLooper()); // We will show progress in this thread
    private AsyncBackgroundCallback backgroundCallback;
    private ActionCallback<T> actionCallback;
    private boolean showProgressBar = false;

    /**
     * Volatile because cancel runs on the main thread while the job reads cancelled() on a worker
     * thread.
     */
    private volatile boolean isCancelled = false;

    public DBExecutor(Context context, boolean showProgressBar){
        this.showProgressBar = showProgressBar;
        this.progressDialog = new ProgressDialog(context);
    }

    public void setBackgroundCallback(AsyncBackgroundCallback backgroundCallback){
        this.backgroundCallback = backgroundCallback;
    }
    public void setActionCallback(ActionCallback<T> actionCallback){
        this.actionCallback = actionCallback;
    }

    /**
     * Clears the flag so a reused executor starts uncancelled. Cancelling the dialog, for example
     * by back press, calls cancel. Any exception from the callback, including one from a null
     * actionCallback, is reported as status 0.
     */
    protected void execute(final T params){
        isCancelled = false;
        if(showProgressBar){
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.setIndeterminate(false);
            progressDialog.show();
            progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    cancel();
                }
            });
        }
        executorService.execute(new Runnable(){
            @Override
            public void run() {
                try{
                    int stat = actionCallback.execute(params);
                    notifyEnd(stat);
                }catch (Exception e){
                    notifyEnd(0);
                }
            }
        });
    }

    /**
     * The first value is the progress and an optional second value is the maximum; both must parse
     * as integers. Nothing changes when no dialog is shown.
     */
    public void notifyProgress(final String ...values){
        mainThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                if (showProgressBar){
                    progressDialog.setProgress(Integer.valueOf(values[0]));
                    if(values.length==2) progressDialog.setMax(Integer.valueOf(values[1]));
                }
            }
        });
    }

    public void cancel(){
        isCancelled = true;
        mainThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                if (showProgressBar) {
                    progressDialog.dismiss();
                }
                if(backgroundCallback!=null) backgroundCallback.onCancelled();
            }
        });
    }

    public boolean cancelled() {
        return isCancelled;
    }

    /**
     * Posting keeps the callback on the main thread even when this is called from the worker.
     */
    public void notifyEnd(final Integer stat) {
        mainThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                if (showProgressBar) {
                    progressDialog.dismiss();
                }
                if(backgroundCallback!=null) backgroundCallback.onPostExecute(stat);
            }
        });
    }
}
