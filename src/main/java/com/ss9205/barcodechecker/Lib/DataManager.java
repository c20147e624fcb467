/*
 * Holds the shared DBHandler and PreferenceHandler so callers can reach both stores through one
 * object.
 */
package com.ss9205.barcodechecker.Lib;

public class DataManager {
    private DBHandler dbHandler;
    private PreferenceHandler preferences;

    public DataManager(DBHandler dbHandler, PreferenceHandler preferences){
        this.dbHandler = dbHandler;
        this.preferences = preferences;
    }

    public DBHandler getDbHandler() {
        return dbHandler;
    }

    public PreferenceHandler getPreferences() {
        return preferences;
    }
}
