/*
 * Two static helpers that read ActivityManager.MemoryInfo and return 0 when the context is null.
 */
package com.bridavel.quickcharge.util;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;

public class MemoryUtils {
	//Get total memory
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	public static long getTotalMemory(Context c){
		if(c!=null){
			ActivityManager activityManager = (ActivityManager) c.getSystemService(c.ACTIVITY_SERVICE);
			ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
			activityManager.getMemoryInfo(mi);
            // totalMem is in bytes, unlike the megabyte result of getAvailableMemory.
            return mi.totalMem;
		}
		else 
			return 0;
	}
    // Get available/free memory in megabytes
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public static long getAvailableMemory(Context c){
        if(c!=null){
            ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
            ActivityManager activityManager = (ActivityManager) c.getSystemService(c.ACTIVITY_SERVICE);
            activityManager.getMemoryInfo(mi);
            // 1048576 is 1024 × 1024, so the integer division gives whole megabytes. For example,
            // 3,221,225,472 available bytes becomes 3072, and any remainder is dropped.
            long availableMegs = mi.availMem / 1048576L;
            return availableMegs;
        }
        else
            return 0;
    }
}
