/*
 * A singleton that gives typed reads of the app's default SharedPreferences. The key strings come
 * from resources and are loaded once, at construction. The two delay getters turn the stored
 * numbers into larger units. For example, a stored delay of 3 comes back as 3000.
 */
package com.ss9205.barcodechecker.Lib;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;

import androidx.preference.PreferenceManager;

import com.ss9205.barcodechecker.R;

public class PreferenceHandler {
    /**
     * Built from the first context passed in. Contexts passed on later calls are ignored.
     */
    private static PreferenceHandler instance = null;
    SharedPreferences preferences;
    private final int MSEC = 1000;

    private final String pref_delay;
    private final String pref_displayon;
    private final String pref_vibrateon;
    private final String pref_soundon;
    private final String pref_duplicatedon;
    private final String pref_lastOpenDate;
    private final String pref_barcodetype;
    private final String pref_exporttype;
    private final String pref_autosaveDelay;

    private PreferenceHandler(Context context){
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        Resources resources = context.getResources();
        pref_delay = resources.getString(R.string.pref_delay);
        pref_displayon =  resources.getString(R.string.pref_displayon);
        pref_vibrateon =  resources.getString(R.string.pref_vibrateon);
        pref_soundon =  resources.getString(R.string.pref_soundon);
        pref_duplicatedon =  resources.getString(R.string.pref_duplicatedon);
        pref_lastOpenDate = resources.getString(R.string.pref_lastopendate);
        pref_barcodetype = resources.getString(R.string.pref_barcodetype);
        pref_exporttype = resources.getString(R.string.pref_exporttype);
        pref_autosaveDelay = resources.getString(R.string.pref_manual_autosave);
    }

    /**
     * Has no synchronization, so it relies on being called from a single thread the first time.
     */
    static public PreferenceHandler getPreferenceHandler(Context context){
        if(instance == null) instance = new PreferenceHandler(context);
        return instance;
    }

    public int getPref_delay() {
        // Multiplies the stored value by 1000. The default of 1 gives 1000.
        return preferences.getInt(pref_delay,1) * MSEC;
    }

    public boolean getPref_displayon() {
        return preferences.getBoolean(pref_displayon,false);
    }

    public boolean getPref_duplicatedon() {
        return preferences.getBoolean(pref_duplicatedon,false);
    }

    public boolean getPref_soundon() {
        return preferences.getBoolean(pref_soundon,true);
    }

    public boolean getPref_vibrateon() {
        return preferences.getBoolean(pref_vibrateon,true);
    }

    public int getPref_barcodeType(){
        // The value is stored as a string. A non-numeric string throws NumberFormatException.
        return Integer.parseInt(preferences.getString(pref_barcodetype,"0"));
    }

    public int getPref_lastOpened(){
        // -1 means no value has been stored yet.
        return preferences.getInt(pref_lastOpenDate,-1);
    }

    public void setPref_lastOpened(int date){
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(pref_lastOpenDate,date);
        // apply() saves to disk in the background and returns at once.
        editor.apply();
    }

    public ExportType getPref_exportType(){
        // Only the exact string "zip", or a missing value, gives ZIP. Any other stored string
        // gives TXT.
        String type = preferences.getString(pref_exporttype,"zip");
        if(type.equals("zip")) return ExportType.ZIP;
        else return ExportType.TXT;
    }

    public int getPref_autosaveDelay() {
        int delay = preferences.getInt(pref_autosaveDelay,0);
        // Multiplies the stored value by 500. For example, 4 gives 2000, and the default of 0
        // gives 0.
        return delay * (MSEC/2);
    }
}
