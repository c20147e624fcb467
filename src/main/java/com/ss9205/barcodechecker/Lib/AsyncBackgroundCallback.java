/*
 * Receives a DBExecutor job's result status, or its cancellation, on the main thread.
 */
package com.ss9205.barcodechecker.Lib;

public interface AsyncBackgroundCallback {
    void onPostExecute(Integer stat);
    void onCancelled();
}
