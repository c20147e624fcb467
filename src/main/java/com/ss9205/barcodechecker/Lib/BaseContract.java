/*
 * Defines view, presenter and model roles; presenters bind a view through setView and drop it
 * through releaseView.
 */
package com.ss9205.barcodechecker.Lib;

import android.content.Context;

public class BaseContract {
    public interface View{
        Context getContext();
    }
    public interface Presenter<T>{
        void setView(T view);
        void releaseView();
    }
    public interface Model{
    }
}
