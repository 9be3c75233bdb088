/*
 * A background thread polls the stored mode every 150 ms and passes modes 1 and 2 to
 * ModeController.applyMode on each tick. Mode 0 is also the default when nothing is stored. If the
 * service starts before setCurrentMode(1) or setCurrentMode(2) has run, it stops itself within one
 * poll.
 */
package com.bridavel.quickcharge.core;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class ChargeMonitorService extends Service {
    PreferenceStore settings;
    ModeController modeController;
    boolean running = true;
    /**
     * applyMode runs on every poll, not only when the mode changes. Values other than 0, 1 or 2
     * fall through and the loop keeps polling.
     */
    public Thread createMonitorThread(){
        Thread monitorThread = new Thread(){
            @Override
            public void run() {
                try {

                    while(running){
                        sleep(150);
                        switch (settings.getCurrentMode()){

                            case 1:
                                modeController.applyMode(1);
                                break;

                            case 2:
                                modeController.applyMode(2);
                                break;

                            // Mode 0 ends the monitoring and stops the service
                            case 0:
                                running = false;
                                stopSelf();
                                break;

                        }
                    }
                } catch (InterruptedException e) {

                }

            }
        };
        return  monitorThread;
    }
    @Override
    public IBinder onBind(Intent intent) {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        settings = new PreferenceStore(this.getApplicationContext());
        modeController = new ModeController();
        Thread monitorThread = createMonitorThread();
        monitorThread.start();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service after it is killed. onCreate then
        // starts a fresh monitor thread.
        return START_STICKY;
    }
}
