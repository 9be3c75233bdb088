/*
 * Wraps the default SharedPreferences with one editor kept for the object's whole life. Every
 * setter stages a change and then calls apply, which updates memory at once and writes to disk
 * asynchronously.
 */
package com.bridavel.quickcharge.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class PreferenceStore {
    public Context context;
    private SharedPreferences prefs  ;
    private SharedPreferences.Editor prefsEditor;

    public PreferenceStore(Context context){
        this.context=context;
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        prefsEditor = prefs.edit();
    }

    /**
     * Package-private. It defaults to 0, which ChargeMonitorService treats as the signal to stop.
     */
    int getCurrentMode(){
        return  prefs.getInt("CURRENT_MODE",0);
    }

    /**
     * There is no lower bound: with no stored credits (0) and 30 minutes, CREDITS becomes -30.
     */
    public void deductCredits(int minutes) {
        int creditOld =  prefs.getInt("CREDITS",0);
        int creditNew = creditOld - minutes;

        prefsEditor.putInt("CREDITS",creditNew);
        prefsEditor.apply();
    }

    public void putFlag(String key,boolean flag){
        prefsEditor.putBoolean(key,flag);
        prefsEditor.apply();
    }

    /**
     * A mode other than 0, 1 or 2 stages nothing, but apply still runs.
     */
    public void setCurrentMode(int mode) {
        switch (mode){
            case 0:
                prefsEditor.putInt("CURRENT_MODE", 0);
                break;
            case 1:
                prefsEditor.putInt("CURRENT_MODE", 1);
                break;
            case 2:
                prefsEditor.putInt("CURRENT_MODE", 2);
                break;
        }
        prefsEditor.apply();
    }

    public boolean getFlag(String KEY,boolean flag){
        return  prefs.getBoolean(KEY,flag);
    }
}
