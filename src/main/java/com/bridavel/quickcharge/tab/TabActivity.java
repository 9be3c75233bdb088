/*
 * Hosts the app's four main screens in a ViewPager kept in step with a TabLayout, plus an options
 * menu for removing ads by in-app purchase and for sharing. onCreate reads the disabled-ads flag,
 * may open the permission screen, sets up analytics and crash reporting, and builds the tabs, with
 * icons on API 19 and later and text labels below that. It then attaches TabPagerAdapter and, on
 * launches after the first, loads an interstitial ad. A purchase starts at the disable_ads menu
 * item and goes through showUpgradeDialog to a BillingProcessor, whose purchase callback stores
 * the flag and relaunches the app so the next onCreate runs without ads. isVisible, toggled in
 * onResume and onPause, controls whether a loaded interstitial is shown.
 */
package com.bridavel.quickcharge.tab;

import android.app.Dialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.TransactionDetails;
import com.bridavel.quickcharge.Permission;
import com.bridavel.quickcharge.R;
import com.bridavel.quickcharge.analytics.AnalyticsApplication;
import com.bridavel.quickcharge.core.PrefKeys;
import com.bridavel.quickcharge.core.PreferenceStore;
import com.crashlytics.android.Crashlytics;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.analytics.FirebaseAnalytics;

import io.fabric.sdk.android.Fabric;

public class TabActivity extends AppCompatActivity implements TabLayout.OnTabSelectedListener {


    private ViewPager viewPager;

    private FirebaseAnalytics firebaseAnalytics;
    private InterstitialAd interstitialAd;
    /**
     * Cleared in onPause and set again in onResume; onAdLoaded shows the interstitial only while
     * it is true.
     */
    boolean isVisible=true;
    /**
     * Static and assigned from string resources in onCreate; showUpgradeDialog passes them to the
     * billing library, so it depends on onCreate having run first.
     */
    private static String productId,licenseKey;
    /**
     * Passed as the developer payload argument of the BillingProcessor constructor and always
     * null.
     */
    private static final String developerPayload=null;

    /**
     * Read from disabledAdsKey in onCreate. When true, onCreateOptionsMenu hides the disable_ads
     * item.
     */
    private boolean adsRemoved=false;

    /**
     * Created anew on each call to showUpgradeDialog and released in onDestroy when it exists.
     */
    BillingProcessor billingProcessor;
    /**
     * Builds the interstitial request and registers three device ids as test devices.
     */
    private AdRequest createAdRequest() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("63E76F8CDB1ED825C6E66A98493F718B")
                .addTestDevice("EEFC9AD3C055B7753F9A0BEE9054BEAC")
                .addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB")
                .build();

        return adRequest;
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {

        //on adapter selected
        viewPager.setCurrentItem(tab.getPosition());
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {

    }

    /**
     * Shows the upgrade dialog and binds a new BillingProcessor whose handler acts only on a
     * completed purchase; the dialog's button starts the purchase flow for productId.
     */
    public void showUpgradeDialog() {
        final Dialog upgradeDialog = new Dialog(TabActivity.this);
        upgradeDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        upgradeDialog.setContentView(R.layout.upgrade_pro);

        final PreferenceStore prefStore=new PreferenceStore(upgradeDialog.getContext());

        billingProcessor=new BillingProcessor(this, licenseKey, developerPayload,new BillingProcessor.IBillingHandler() {
            @Override
            public void onProductPurchased(String s, TransactionDetails details) {

                //disable unit ids
                prefStore.putFlag(PrefKeys.disabledAdsKey,true);

                // Once the flag is saved, the app's launch intent is started with CLEAR_TOP and
                // NEW_TASK and this activity finishes, so the relaunched activity rereads the
                // flag, skips the interstitial and hides the disable_ads item.
                adsRemoved=true;
                // relaunch the app without ads
                Intent launchIntent = getBaseContext().getPackageManager()
                        .getLaunchIntentForPackage(getBaseContext().getPackageName());
                launchIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(launchIntent);
                finish();


            }

            @Override
            public void onBillingError(int i, Throwable throwable) {

            }

            @Override
            public void onBillingInitialized() {

            }

            @Override
            public void onPurchaseHistoryRestored() {

            }
        });

        Button upgradeButton = (Button) upgradeDialog.findViewById(R.id.upprobutton);

        upgradeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                //buy the product

                billingProcessor.purchase(TabActivity.this,productId);

            }
        });

        upgradeDialog.show();
    }

     @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        PreferenceStore preferenceStore = new PreferenceStore(getApplicationContext());
        adsRemoved=preferenceStore.getFlag(PrefKeys.disabledAdsKey,false);

        //check permission
        if (preferenceStore.getFlag(PrefKeys.permissionKey, true)) {
            // permissionKey defaults to true, so the permission screen opens on every create until
            // that flag is stored as false; this activity keeps running beneath it.
            startActivity(new Intent(getApplicationContext(), Permission.class));
        }

        productId=getString(R.string.product_id);
        licenseKey=getString(R.string.app_license_key);

        //analytics

        Tracker t = ((AnalyticsApplication) getApplication()).getTracker();

        // Every create sends one screen view hit under the same fixed name.
        t.setScreenName("--");

        t.send(new HitBuilders.ScreenViewBuilder().build());

        Fabric.with(this, new Crashlytics());

        setContentView(R.layout.activity_tab);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        TabLayout tabLayout = (TabLayout) findViewById(R.id.tabs);

        Fabric.with(this, new Crashlytics());
        firebaseAnalytics= FirebaseAnalytics.getInstance(this);
        // Logs the same SELECT_CONTENT event, with a fixed item id, name and content type, on
        // every create.
        Bundle b=new Bundle();
        b.putString(FirebaseAnalytics.Param.ITEM_ID,"id-1");
        b.putString(FirebaseAnalytics.Param.ITEM_NAME,"name-1");
        b.putString(FirebaseAnalytics.Param.CONTENT_TYPE,"image");
        firebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT,b);

        // API 19 and later get icon-only tabs and older versions get text labels; both branches
        // add four tabs in the order that TabPagerAdapter.getItem maps to fragments.
        if (android.os.Build.VERSION.SDK_INT >= 19) {

            tabLayout.addTab(tabLayout.newTab());
            tabLayout.getTabAt(0).setIcon(R.drawable.ic_action_plugged_white);

            tabLayout.addTab(tabLayout.newTab());
            tabLayout.getTabAt(1).setIcon(R.drawable.ic_action_powersave);

            tabLayout.addTab(tabLayout.newTab());
            tabLayout.getTabAt(2).setIcon(R.drawable.ic_action_perm_device_information);

            tabLayout.addTab(tabLayout.newTab());
            tabLayout.getTabAt(3).setIcon(R.drawable.ic_action_announcement);

        } else {

            tabLayout.addTab(tabLayout.newTab());
            tabLayout.getTabAt(0).setText(getString(R.string.charge));

            tabLayout.addTab(tabLayout.newTab());
            tabLayout.getTabAt(1).setText(R.string.powrsve);

            tabLayout.addTab(tabLayout.newTab());
            tabLayout.getTabAt(2).setText(getString(R.string.battery_details));

            tabLayout.addTab(tabLayout.newTab());
            tabLayout.getTabAt(3).setText(getString(R.string.tools_text));
        }

        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);

        // create view pager
        viewPager = (ViewPager) findViewById(R.id.container);
        // The count comes from the tabs just added, which is 4 in both branches.
        TabPagerAdapter pagerAdapter = new TabPagerAdapter(getSupportFragmentManager(), tabLayout.getTabCount());
        // The page-change listener below moves the selected tab when the page is swiped, and the
        // tab listener moves the page when a tab is tapped, so the two stay in step either way.
        viewPager.setAdapter(pagerAdapter);

        // on view pager swiped
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));

        // on adapter click

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                viewPager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        //show interstitial ad
        if(preferenceStore.getFlag(PrefKeys.firstLaunchKey,true)){
            // The first launch only clears this flag, so no interstitial is requested until the
            // second launch, and from then on only while the disabled-ads flag is unset.
            preferenceStore.putFlag(PrefKeys.firstLaunchKey,false);
        }else {
            if (!preferenceStore.getFlag(PrefKeys.disabledAdsKey, false)) {
                interstitialAd = new InterstitialAd(getApplicationContext());
                interstitialAd.setAdUnitId(getString(R.string.interstitial_ad));
                interstitialAd.setAdListener(new AdListener() {
                    @Override
                    public void onAdLoaded() {

                        // The ad appears only if it finishes loading while the activity is resumed
                        // and the device runs a version below Android O; an ad that loads while
                        // the activity is paused is never shown later.
                        if (interstitialAd.isLoaded() && interstitialAd != null && isVisible && Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                            interstitialAd.show();
                        }
                    }
                });

                // Loading starts here, while showing happens only inside onAdLoaded above.
                interstitialAd.loadAd(createAdRequest());
            }
        }

    }



    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_tab, menu);

        MenuItem item=menu.findItem(R.id.disable_ads);

        if(adsRemoved){
            item.setVisible(false);
        }

        return true;
    }

    @Override
    protected void onDestroy() {
        // billingProcessor exists only after showUpgradeDialog has run, so there may be nothing to
        // release.
        if(billingProcessor!=null){
            billingProcessor.release();
        }

        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        // The disable_ads item opens the purchase dialog, the share item sends share_text as plain
        // text to whichever app the user picks, and any other item goes to the superclass.
        if(id==R.id.disable_ads){
            showUpgradeDialog();
            return true;
        }
        if (id == R.id.menu_item_share) {
            Intent sharingIntent = new Intent();
            sharingIntent.setAction(Intent.ACTION_SEND);
            sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, getString(R.string.share_text));
            sharingIntent.setType("text/plain");
            startActivity(sharingIntent);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
        isVisible=false;
    }

    @Override
    protected void onResume() {

        super.onResume();
        isVisible=true;
    }

    @Override
    public void onSaveInstanceState(Bundle b, PersistableBundle outPersistentState) {
        super.onSaveInstanceState(b, outPersistentState);


    }

    @Override
    protected void onStop() {

        super.onStop();
    }
    /**
     * Tab View pager adapter to load frames according to the tab selected and swiped
     */
    private class TabPagerAdapter extends FragmentPagerAdapter {
        /**
         * Fixed at construction; getItem covers positions 0 to 3 and returns null for any other
         * position.
         */
        private int tabCount;

        TabPagerAdapter(FragmentManager fm, int tabCount) {
            super(fm);
            this.tabCount = tabCount;
        }

        @Override
        public Fragment getItem(int position) {
            // Returning the current tabs
            switch (position) {
                case 0:

                    return new QuickChargeFragment();

                case 1:
                    return new BatteryFragment();

                case 2:
                    return new BatteryDetailsFragment();

                case 3:

                    return new ToolsFragment();


                default:
                    return null;
            }
        }

        @Override
        public int getCount() {
            // get item count - equal to number of tabs

            return tabCount;

        }
    }

}
