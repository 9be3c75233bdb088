/*
 * Drives TabActivity under Robolectric and judges it by what it shows, starts, logs and stores.
 * The library stubs report through log lines, and logged searches those lines for proof that
 * Crashlytics started, that an analytics event fired or that an interstitial was shown.
 * SharedPreferences from prefs() carry state from one launch to the next within a test. The
 * first-launch and permission flags decide whether Permission opens and when the interstitial
 * loads, and the disabled-ads flag records a purchase. BillingProcessor.setPurchasedForTest is
 * static, so the billing test undoes it in finally.
 */
package com.bridavel.quickcharge.tab;

import static com.bridavel.quickcharge.TestApp.idle;
import static com.bridavel.quickcharge.TestApp.launch;
import static com.bridavel.quickcharge.TestApp.nextStarted;
import static com.bridavel.quickcharge.TestApp.prefs;
import static com.bridavel.quickcharge.TestApp.returningUser;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.bridavel.quickcharge.Permission;
import com.bridavel.quickcharge.R;
import com.bridavel.quickcharge.TestApp;
import com.bridavel.quickcharge.analytics.AnalyticsApplication;
import com.bridavel.quickcharge.core.PrefKeys;
import com.google.android.gms.ads.InterstitialAd;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class TabActivityTest {

    /**
     * Matches by substring over every line logged under the tag, so callers pass a fragment such
     * as "started Crashlytics" rather than a whole message.
     */
    private static boolean logged(String tag, String text) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            if (item.msg.contains(text)) return true;
        }
        return false;
    }

    @Test
    public void startShowsFourIconTabsOverFourPagesAndReports() {
        // Without returningUser this launch would hand off to Permission, as
        // firstLaunchOpensPermissionScreen shows.
        returningUser();
        TabActivity activity = launch().get();
        TabLayout tabs = activity.findViewById(R.id.tabs);
        ViewPager pager = activity.findViewById(R.id.container);

        assertTrue(activity.getApplication() instanceof AnalyticsApplication);
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        assertNotNull(toolbar.getMenu().findItem(R.id.menu_item_share));
        assertEquals(4, tabs.getTabCount());
        for (int i = 0; i < 4; i++) assertNotNull(tabs.getTabAt(i).getIcon());
        assertEquals(4, pager.getAdapter().getCount());

        // Tab 2 must move the pager, and then paging to 3 must select tab 3, so the link between
        // tabs and pager is checked in both directions.
        tabs.getTabAt(2).select();
        idle();
        assertEquals(2, pager.getCurrentItem());
        pager.setCurrentItem(3);
        idle();
        assertEquals(3, tabs.getSelectedTabPosition());
        // Page 3, the last of the four, must be a ToolsFragment.
        assertTrue(pager.getAdapter().instantiateItem(pager, 3) instanceof ToolsFragment);

        assertEquals("--", ((AnalyticsApplication) activity.getApplication()).getTracker().get("&cd"));
        // Both checks rest on the stubs' log output: Fabric.with logs "started " plus each kit's
        // class name, and logEvent logs the event name first.
        assertTrue(logged("Fabric", "started Crashlytics"));
        assertTrue(logged("FirebaseAnalytics", "select_content"));
    }

    @Test
    public void firstLaunchOpensPermissionScreen() {
        // With no returning-user state the launch starts Permission, and after returningUser the
        // same launch starts nothing.
        launch();
        assertEquals(Permission.class.getName(), nextStarted().getComponent().getClassName());

        returningUser();
        launch();
        assertNull(nextStarted());
    }

    @Test
    public void interstitialLoadsFromSecondLaunchUnlessAdsDisabled() {
        // The permission flag is false and the first-launch flag is unset, so this first launch
        // creates no interstitial but clears firstLaunchKey, and the next launch loads one.
        prefs().edit().putBoolean(PrefKeys.permissionKey, false).commit();
        // The private field is read by reflection.
        assertNull(ReflectionHelpers.getField(launch().get(), "interstitialAd"));
        assertFalse(prefs().getBoolean(PrefKeys.firstLaunchKey, true));

        InterstitialAd ad = ReflectionHelpers.getField(launch().get(), "interstitialAd");
        // The InterstitialAd stub marks itself loaded inside loadAd, so the ad counts as loaded as
        // soon as the launch returns.
        assertTrue(ad.isLoaded());
        // Loaded and visible, but API 35 is not below 26: nothing is shown.
        assertFalse(logged("InterstitialAd", "shown"));

        // Once disabledAdsKey is set, later launches create no interstitial at all.
        prefs().edit().putBoolean(PrefKeys.disabledAdsKey, true).commit();
        assertNull(ReflectionHelpers.getField(launch().get(), "interstitialAd"));
    }

    /**
     * Opens the disable_ads dialog and presses upprobutton; whether this buys anything depends
     * only on what the billing stub has marked as bought.
     */
    private static void buyThroughDialog(TabActivity activity) {
        shadowOf(activity).clickMenuItem(R.id.disable_ads);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.upprobutton).performClick();
        idle();
    }

    @Test
    public void removeAdsAnswersUnpaidUnlessBoughtThenRelaunchesWithoutAds() {
        returningUser();
        TabActivity activity = launch().get();
        buyThroughDialog(activity);
        // Unpaid: the flag stays false, the activity keeps running and nothing is relaunched.
        assertFalse(prefs().getBoolean(PrefKeys.disabledAdsKey, false));
        assertFalse(activity.isFinishing());
        assertNull(nextStarted());

        String product = activity.getString(R.string.product_id);
        // This mark is static stub state shared by every test, so finally clears it again even
        // when an assertion fails.
        BillingProcessor.setPurchasedForTest(product, true);
        try {
            buyThroughDialog(activity);
            assertTrue(prefs().getBoolean(PrefKeys.disabledAdsKey, false));
            // A paid purchase sets the flag, finishes this activity and starts TabActivity again.
            assertTrue(activity.isFinishing());
            Intent relaunch = nextStarted();
            assertEquals(TabActivity.class.getName(), relaunch.getComponent().getClassName());

            Toolbar toolbar = launch().get().findViewById(R.id.toolbar);
            // On the relaunch the flag is set, so the disable_ads item is hidden.
            assertFalse(toolbar.getMenu().findItem(R.id.disable_ads).isVisible());

            // Released on destroy: the processor buys nothing more.
            ActivityController<TabActivity> controller = launch();
            shadowOf(controller.get()).clickMenuItem(R.id.disable_ads);
            Dialog dialog = ShadowDialog.getLatestDialog();
            // The flag is cleared before destroy so that any purchase still reaching the handler
            // after release would show up by setting it again.
            prefs().edit().putBoolean(PrefKeys.disabledAdsKey, false).commit();
            controller.pause().stop().destroy();
            dialog.findViewById(R.id.upprobutton).performClick();
            assertFalse(prefs().getBoolean(PrefKeys.disabledAdsKey, false));
        } finally {
            BillingProcessor.setPurchasedForTest(product, false);
        }
    }

    @Test
    public void shareSendsShareTextAsPlainText() {
        returningUser();
        TabActivity activity = launch().get();
        // Action and type are read straight off the next started intent, so sharing starts
        // ACTION_SEND itself rather than wrapping it in a chooser.
        shadowOf(activity).clickMenuItem(R.id.menu_item_share);
        Intent share = nextStarted();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        assertEquals(activity.getString(R.string.share_text), share.getStringExtra(Intent.EXTRA_TEXT));
    }
}
