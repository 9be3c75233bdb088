/*
 * Runs a one-shot cleanup screen that asks the system to kill the background processes of the
 * packages behind running tasks and services, showing each app's label and a percentage bar while
 * it works. On Lollipop and later, onCreate first requires usage access; if it is missing, the
 * user is sent to the usage-access settings and the screen closes. Otherwise onCreate binds the
 * views, loads or hides a banner ad, starts BoostCleanupTask and wires a card that opens
 * PowerSave. The task moves from onPreExecute, which shows the progress layout, through runCleanup
 * on a background thread, which publishes labels and totals, to showCompletion, which swaps in the
 * finished layout and plays a shake animation.
 */
package com.bridavel.quickcharge.tab;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bridavel.quickcharge.R;
import com.bridavel.quickcharge.core.PrefKeys;
import com.bridavel.quickcharge.core.PreferenceStore;
import com.bridavel.quickcharge.tab.more.powersave.PowerSave;
import com.daimajia.numberprogressbar.NumberProgressBar;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.List;

/**
 * Performing boost
 */
public class BoostActivity extends AppCompatActivity {

    private TextView boostingAppTextView;
    private LinearLayout completeBoostedLayout;
    private LinearLayout boostLayout;
    private NumberProgressBar progressBar;
    private ImageView successImage;
    PackageManager packageManager;

    private AdView adView;

    /*
    new boost task
     */
    private class BoostCleanupTask extends AsyncTask<Void, String, Void> {
        /**
         * Looked up in onPreExecute on the main thread, before runCleanup uses it.
         */
        ActivityManager activityManager;
        /**
         * Caps the task list and the service list at 64 entries each, so one run kills at most 128
         * entries.
         */
        int taskLimit = 64;
        /**
         * Incremented before each kill and read by showProgress to compute the percentage.
         */
        int killedCount = 0;

        @Override
        protected Void doInBackground(Void... voids) {
            return runCleanup(voids);
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            showCompletion(aVoid);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
            boostLayout.setVisibility(View.VISIBLE);

        }

        @Override
        protected void onProgressUpdate(String... values) {
            showProgress(values);
        }

        /**
         * Lists running tasks and services once, then walks the tasks first and the services
         * second. For each entry it pauses 50 ms, kills that package's background processes and
         * publishes the app label with the two unchanged totals. Any exception, such as a package
         * whose info cannot be found, is printed and ends both loops at once, and the task still
         * goes on to completion.
         */
        protected Void runCleanup(Void... voids) {

            try {

                //closing tasks...

                List<ActivityManager.RunningTaskInfo> tasks = activityManager.getRunningTasks(taskLimit);
                List<ActivityManager.RunningServiceInfo> services = activityManager.getRunningServices(taskLimit);

                // This first update carries a blank label plus the totals, so the bar starts at 0
                // before any kill.
                publishProgress(" ", "" + tasks.size(), "" + services.size());

                for (ActivityManager.RunningTaskInfo task : tasks) {

                    // Counting before the kill means the progress published for this entry already
                    // includes it.
                    killedCount++;
                    Thread.sleep(50);

                    //kill
                    activityManager.killBackgroundProcesses(task.baseActivity.getPackageName());

                    //publish progress now
                    publishProgress((String) getPackageManager().getApplicationLabel
                            (getPackageManager().getApplicationInfo(task.baseActivity.getPackageName(), PackageManager.GET_META_DATA)),
                            ""
                                    + tasks.size(), "" + services.size());
                }

                for (ActivityManager.RunningServiceInfo service : services) {

                    killedCount++;

                    Thread.sleep(50);

                    //kill

                    activityManager.killBackgroundProcesses(service.service.getPackageName());

                    publishProgress((String) getPackageManager().getApplicationLabel
                            (getPackageManager().getApplicationInfo(service.service.getPackageName(), PackageManager.GET_META_DATA)),
                            ""
                                    + tasks.size(), "" + services.size());

                }

            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;

        }



        /**
         * Called from onPostExecute, so it runs on the main thread after runCleanup returns,
         * whether or not the loops ran to the end.
         */
        protected void showCompletion(Void aVoid) {
            super.onPostExecute(aVoid);

            boostLayout.setVisibility(View.GONE);
            completeBoostedLayout.setVisibility(View.VISIBLE);

            Animation shake_three_times =
                    AnimationUtils.loadAnimation(getApplicationContext(), R.anim.shake_three_times);

            successImage.startAnimation(shake_three_times);
        }

        /**
         * values holds the app label, the task total and the service total, all as strings built
         * in runCleanup.
         */
        protected void showProgress(String... values) {
            super.onProgressUpdate(values);
            //progress

            boostingAppTextView.setText(getString(R.string
                    .defective_services_are_stopping) + "\n" + values[0]);

            // share of the running tasks and services handled so far, in percent
            int count = Integer.parseInt(values[1]) + Integer.parseInt(values[2]);
            // For 3 tasks and 5 services the total is 8; after the second kill progress is 2 * 100
            // / 8 = 25, and after all eight kills it is 100. When both lists are empty the total
            // is 0, and the guard keeps the division from running.
            int progress = count == 0 ? 0 : killedCount * 100 / count;

            try {
                progressBar.setProgress(progress);
            } catch (Exception ignored) {
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private boolean hasUsageAccess() {

        UsageStatsManager mUsageStatsManager = (UsageStatsManager) getSystemService(USAGE_STATS_SERVICE);
        long time = System.currentTimeMillis();
        // usage stats are only returned once usage access has been granted
        List<UsageStats> stats = mUsageStatsManager.queryUsageStats(
                UsageStatsManager.INTERVAL_BEST, 0, time);
        if (!stats.isEmpty()) {
            return true;
        } else {
            return false;
        }


    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_boost);
        if (getSupportActionBar() != null)
            getSupportActionBar().hide();

        packageManager = getPackageManager();

        // setStatusBarColor exists only from Lollipop on, and the system-bar flag lets the window
        // draw the bar background so the fixed colour shows.
        int currentapiVersion = android.os.Build.VERSION.SDK_INT;
        if (currentapiVersion >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.parseColor("#253749"));
        }

        // Without usage access, a toast explains the need, the settings screen opens and the
        // activity finishes, returning before any view is bound or the cleanup task starts. An
        // exception from the check is printed and the screen carries on as if access were granted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            try {
                if (!hasUsageAccess()) {

                    Toast.makeText(getApplicationContext(),
                            R.string.perm_te, Toast.LENGTH_LONG).show();
                    startActivity(new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS));
                    finish();
                    return;

                }
            } catch (Exception t) {
                t.printStackTrace();
            }
        }

        successImage = (ImageView) findViewById(R.id.succes_iv);
        boostLayout = (LinearLayout) findViewById(R.id.boost_layout);
        completeBoostedLayout = (LinearLayout) findViewById(R.id.complete_boosted_layout);
        boostingAppTextView = (TextView) findViewById(R.id.boosting_app_textview);
        progressBar = (NumberProgressBar) findViewById(R.id.number_progress_bar);
        // Matches the 0 to 100 range of the percentages computed in showProgress.
        progressBar.setMax(100);

        CardView adCard = (CardView) findViewById(R.id.boost_ad_cardview);

        PreferenceStore ps = new PreferenceStore(getApplicationContext());
        // With the disabled-ads flag set, the whole ad card is hidden and no ad request is made.
        if (ps.getFlag(PrefKeys.disabledAdsKey, false)) {

            adCard.setVisibility(View.GONE);
        } else {

            adView = (AdView) findViewById(R.id.adview_optimize);
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);
        }

        // Started only after the views are bound, because onPreExecute, showProgress and
        // showCompletion all write to them.
        new BoostCleanupTask().execute();

        CardView powerSaveCard = (CardView) findViewById(R.id.powersave_card);

        powerSaveCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(getApplicationContext(), PowerSave.class));
            }
        });

    }


}
