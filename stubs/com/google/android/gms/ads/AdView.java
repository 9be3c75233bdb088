/*
 * loadAd only writes a log line, where the library fetches and shows a banner.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.FrameLayout;

/**
 * Stand-in for the Google Mobile Ads banner view, an ad service that is not rebuilt here: loading
 * a request only logs it, and the view shows nothing.
 */
public class AdView extends FrameLayout {

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadAd(AdRequest adRequest) {
        Log.i("AdView", "banner loaded (stand-in, nothing shown)");
    }
}
