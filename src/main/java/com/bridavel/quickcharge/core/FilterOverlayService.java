/*
 * Adds a full-screen, translucent black view over every app, made darker when the ultra-dark flag
 * is set. The window ignores touches and focus, so the apps underneath stay usable. It is added in
 * onCreate and removed in onDestroy, so the tint lasts exactly as long as the service.
 */
package com.bridavel.quickcharge.core;

import android.app.Service;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.IBinder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.bridavel.quickcharge.R;

public class FilterOverlayService extends Service {

    private View overlayView;
    private WindowManager windowManager;
    public FilterOverlayService(){}

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;

        // API 26 and up require TYPE_APPLICATION_OVERLAY for app overlays, and older releases use
        // the system error type. Both need the overlay permission.
        if (Build.VERSION.SDK_INT >= 26)
            params.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        else
            params.type = WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;

        // NOT_TOUCHABLE and NOT_FOCUSABLE pass every touch and key event through to the windows
        // beneath. SHOW_WHEN_LOCKED keeps the tint on the lock screen.
        params.flags = WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED;
        params.flags |= WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        params.format = PixelFormat.TRANSLUCENT;
        params.x=10;

        windowManager = (WindowManager) getApplication().getSystemService(Service.WINDOW_SERVICE);
        RelativeLayout relativeLayout = new RelativeLayout(getApplication());
        LayoutInflater inflater = LayoutInflater.from(getApplication());

        // With a non-null root, inflate attaches the layout to relativeLayout and returns that
        // root, so overlayView is the RelativeLayout itself.
        overlayView = inflater.inflate(R.layout.filter, relativeLayout);
        windowManager.addView(overlayView, params);

        // The colors are ARGB: alpha 0x80 (128 of 255) when ultra dark, 0x10 (16 of 255)
        // otherwise. The flag is read only once, so a change takes effect only when the service is
        // recreated.
        if(new PreferenceStore(getApplicationContext()).getFlag(PrefKeys.ultraDarkFilterKey,false))
            overlayView.setBackgroundColor(Color.parseColor("#80000000"));
        else
            overlayView.setBackgroundColor(Color.parseColor("#10000000"));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        windowManager.removeView(overlayView);
    }
}
