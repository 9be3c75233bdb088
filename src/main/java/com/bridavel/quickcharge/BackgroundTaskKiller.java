package com.bridavel.quickcharge;

import android.app.ActivityManager;

import java.util.List;

public class BackgroundTaskKiller {

    /**
     * Asks the system to kill the background processes of each package owning a running task or
     * service, at most 64 of each. Foreground processes are not killed. Any exception is only
     * printed.
     */
    public static void killBackgroundTasks(ActivityManager amanager) {
        try {
            ActivityManager am = amanager;
            List<ActivityManager.RunningTaskInfo> mytaskjob = amanager.getRunningTasks(64);
            List<ActivityManager.RunningServiceInfo> myservice = amanager.getRunningServices(64);
            for (ActivityManager.RunningTaskInfo myjob : mytaskjob) {

                am.killBackgroundProcesses(myjob.baseActivity.getPackageName());//this can only stop process run in background

            }
            for (ActivityManager.RunningServiceInfo myserviceinfo : myservice) {
                am.killBackgroundProcesses(myserviceinfo.service.getPackageName());//this can only stop process run in background
            }


        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
