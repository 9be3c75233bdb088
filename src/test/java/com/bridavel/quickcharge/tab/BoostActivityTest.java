/*
 * Runs BoostActivity against Robolectric shadows: a usage stats entry stands for the usage access
 * grant, installed PackageInfos give labels, and ActivityManager reports fixed tasks and services.
 * The boost finishes asynchronously, so boostUntilComplete sleeps and drains the main looper until
 * the completion layout shows. The tests cover the missing grant, a full boost, a boost that stops
 * at an unknown package, an empty run and the ad card.
 */
package com.bridavel.quickcharge.tab;

import static com.bridavel.quickcharge.TestApp.app;
import static com.bridavel.quickcharge.TestApp.idle;
import static com.bridavel.quickcharge.TestApp.nextStarted;
import static com.bridavel.quickcharge.TestApp.prefs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.usage.UsageStatsManager;
import android.content.ComponentName;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import com.bridavel.quickcharge.R;
import com.bridavel.quickcharge.core.PrefKeys;
import com.bridavel.quickcharge.tab.more.powersave.PowerSave;
import com.daimajia.numberprogressbar.NumberProgressBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowUsageStatsManager;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class BoostActivityTest {

    private static void grantUsageAccess() {
        // Any stats entry is enough for the activity to go ahead; without one it asks for usage
        // access and closes.
        shadowOf(app().getSystemService(UsageStatsManager.class)).addUsageStats(UsageStatsManager.INTERVAL_BEST,
                ShadowUsageStatsManager.UsageStatsBuilder.newBuilder().setPackageName("com.example.one")
                        .setFirstTimeStamp(1000).setLastTimeStamp(2000).build());
    }

    private static void install(String packageName, String label) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        // nonLocalizedLabel is the label the boost text shows for the package.
        info.applicationInfo.nonLocalizedLabel = label;
        shadowOf(app().getPackageManager()).installPackage(info);
    }

    /** One running task of com.example.one and one running service of com.example.two. */
    private static ActivityManager running() {
        // The task and the service use different packages, so each source kills its own package.
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.baseActivity = new ComponentName("com.example.one", "com.example.one.Main");
        ActivityManager.RunningServiceInfo service = new ActivityManager.RunningServiceInfo();
        service.service = new ComponentName("com.example.two", "com.example.two.Sync");
        ActivityManager activityManager = app().getSystemService(ActivityManager.class);
        shadowOf(activityManager).setTasks(Collections.singletonList(task));
        shadowOf(activityManager).setServices(Collections.singletonList(service));
        // Returns the same manager so tests can read back which package was killed last.
        return activityManager;
    }

    private static BoostActivity boostUntilComplete() throws Exception {
        BoostActivity activity = Robolectric.buildActivity(BoostActivity.class).setup().get();
        View complete = activity.findViewById(R.id.complete_boosted_layout);
        // Up to 250 rounds of 20 ms, draining posted work each round, about 5 seconds in all.
        for (int i = 0; i < 250 && complete.getVisibility() != View.VISIBLE; i++) {
            Thread.sleep(20);
            idle();
        }
        assertEquals(View.VISIBLE, complete.getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.boost_layout).getVisibility());
        return activity;
    }

    /**
     * Read from the NumberProgressBar on the boost layout, which stays readable after that layout
     * is hidden.
     */
    private static int progress(BoostActivity activity) {
        return ((NumberProgressBar) activity.findViewById(R.id.number_progress_bar)).getProgress();
    }

    @Test
    public void withoutUsageAccessAsksForItAndCloses() {
        BoostActivity activity = Robolectric.buildActivity(BoostActivity.class).setup().get();
        assertEquals(activity.getString(R.string.perm_te), ShadowToast.getTextOfLatestToast());
        // Asks by toast, then starts the usage access settings and finishes.
        assertEquals(Settings.ACTION_USAGE_ACCESS_SETTINGS, nextStarted().getAction());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void boostKillsRunningTasksAndServicesThenShowsCompletion() throws Exception {
        grantUsageAccess();
        install("com.example.one", "One");
        install("com.example.two", "Two");
        ActivityManager activityManager = running();

        BoostActivity activity = boostUntilComplete();
        assertFalse(activity.isFinishing());
        // getBackgroundPackage keeps the last package passed to killBackgroundProcesses, here the
        // service's package.
        assertEquals("com.example.two", shadowOf(activityManager).getBackgroundPackage());
        // The text holds the heading plus the label of the last package handled.
        assertEquals(activity.getString(R.string.defective_services_are_stopping) + "\nTwo",
                ((TextView) activity.findViewById(R.id.boosting_app_textview)).getText().toString());
        // With every entry handled, progress reaches 100.
        assertEquals(100, progress(activity));
        // Ads are not disabled here, so the card shows.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.boost_ad_cardview).getVisibility());

        activity.findViewById(R.id.powersave_card).performClick();
        assertEquals(PowerSave.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void boostEndsAtAnUnreadablePackageAndIsZeroWithNothingRunning() throws Exception {
        grantUsageAccess();
        install("com.example.one", "One");
        // com.example.two is not installed, so its label cannot be looked up.
        running();
        // The service's package cannot be read: the boost ends there and still completes.
        BoostActivity activity = boostUntilComplete();
        assertTrue(((TextView) activity.findViewById(R.id.boosting_app_textview)).getText().toString().endsWith("\nOne"));

        // Clearing both lists on the shared manager affects only the next launch.
        shadowOf(app().getSystemService(ActivityManager.class)).setTasks(Collections.emptyList());
        shadowOf(app().getSystemService(ActivityManager.class)).setServices(Collections.emptyList());
        // With no tasks or services the boost still completes, at progress 0.
        assertEquals(0, progress(boostUntilComplete()));
    }

    @Test
    public void adCardHiddenWhenAdsDisabled() {
        grantUsageAccess();
        // disabledAdsKey true hides the card right after setup.
        prefs().edit().putBoolean(PrefKeys.disabledAdsKey, true).commit();
        BoostActivity activity = Robolectric.buildActivity(BoostActivity.class).setup().get();
        assertEquals(View.GONE, activity.findViewById(R.id.boost_ad_cardview).getVisibility());
    }
}
