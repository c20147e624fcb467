/*
 * Work that DBExecutor runs on a worker thread, returning an integer status.
 */
package com.ss9205.barcodechecker.Lib;

public interface ActionCallback<T> {
    int execute(T data);

}
