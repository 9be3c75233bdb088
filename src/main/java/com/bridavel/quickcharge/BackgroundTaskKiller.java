/*
 * Asks the system to kill the background processes of the package behind each running task's base
 * activity and each running service, taking at most 64 of each.
 */
package com.bridavel.quickcharge;

import android.app.ActivityManager;

import java.util.List;

public class BackgroundTaskKiller {

    public static void killBackgroundTasks(ActivityManager activityManager) {
        try {
            List<ActivityManager.RunningTaskInfo> tasks = activityManager.getRunningTasks(64);
            List<ActivityManager.RunningServiceInfo> services = activityManager.getRunningServices(64);
            for (ActivityManager.RunningTaskInfo task : tasks) {

                activityManager.killBackgroundProcesses(task.baseActivity.getPackageName());//this can only stop process run in background

            }
            for (ActivityManager.RunningServiceInfo service : services) {
                activityManager.killBackgroundProcesses(service.service.getPackageName());//this can only stop process run in background
            }


        } catch (Exception e) {
            // Any exception, such as a task with a null base activity, ends both loops early and
            // is only printed, so the packages after it are never passed on.
            e.printStackTrace();
        }
    }
}
