/*
 * Covers the quick charge tab on a fresh TabActivity for each start. Battery broadcasts drive the
 * battery view, the status text, the start button and the remaining time, and each option checkbox
 * stores its flag. The start button either asks for the overlay grant or starts the services,
 * writes the tune lines to the test su and turns off the radio, sync, rotation and other apps. It
 * also checks the help dialogs, the booster link with its two fallbacks, and the banner ads. Every
 * test starts as a returning user with an empty su record.
 */
package com.bridavel.quickcharge.tab;

import static android.os.BatteryManager.BATTERY_PLUGGED_AC;
import static android.os.BatteryManager.BATTERY_PLUGGED_USB;
import static com.bridavel.quickcharge.TestApp.app;
import static com.bridavel.quickcharge.TestApp.battery;
import static com.bridavel.quickcharge.TestApp.idle;
import static com.bridavel.quickcharge.TestApp.launch;
import static com.bridavel.quickcharge.TestApp.nextStarted;
import static com.bridavel.quickcharge.TestApp.prefs;
import static com.bridavel.quickcharge.TestApp.returningUser;
import static com.bridavel.quickcharge.TestApp.setCanWriteSettings;
import static com.bridavel.quickcharge.TestApp.takeSuInput;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.bridavel.quickcharge.R;
import com.bridavel.quickcharge.core.ChargeMonitorService;
import com.bridavel.quickcharge.core.CpuTuneCommands;
import com.bridavel.quickcharge.core.FilterOverlayService;
import com.bridavel.quickcharge.core.PrefKeys;
import com.ldoublem.loadingviewlib.view.LVBattery;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class QuickChargeFragmentTest {
    /**
     * Set by start; a second start replaces it, and the earlier activity is not destroyed.
     */
    private TabActivity activity;

    @Before
    public void setUp() {
        returningUser();
        takeSuInput();
    }

    private void start() {
        activity = launch().get();
    }

    /**
     * Scale 100 makes level the percent directly.
     */
    private void plug(int level, int plugged) {
        app().sendBroadcast(battery(level, 100, plugged));
        idle();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Checks the label, the solid background color and whether the button can be tapped.
     */
    private void assertButton(int textId, String color, boolean enabled) {
        Button button = activity.findViewById(R.id.start_quick_charge_button);
        assertEquals(activity.getString(textId), button.getText().toString());
        assertEquals(Color.parseColor(color), ((ColorDrawable) button.getBackground()).getColor());
        assertEquals(enabled, button.isEnabled());
    }

    @Test
    public void batteryBroadcastSetsValueStatusButtonAndRemainingTime() {
        start();
        // 73 percent on AC with the charger status unset: ready to start, green and enabled.
        plug(73, BATTERY_PLUGGED_AC);
        assertEquals(73, (int) ReflectionHelpers.getField(activity.findViewById(R.id.lv_battery), "value"));
        assertEquals(activity.getString(R.string.not_active_status), text(R.id.status_text));
        assertButton(R.string.start_quick_charge, "#00E676", true);
        // 27 percent of two hours left: 1944 s.
        assertEquals("0 H 32 M", text(R.id.tv_remaining_time));

        plug(10, 0);
        assertEquals(activity.getString(R.string.not_charging), text(R.id.status_text));
        // Unplugged: red, disabled, with the not_charg label.
        assertButton(R.string.not_charg, "#D50000", false);
        // 90 percent of 7200 s left is 6480 s, 108 minutes: 1 H 48 M.
        assertEquals("1 H 48 M", text(R.id.tv_remaining_time));

        // chargerStatusKey true before launch makes the tab come up running, with Stop in red.
        prefs().edit().putBoolean(PrefKeys.chargerStatusKey, true).commit();
        start();
        plug(50, BATTERY_PLUGGED_USB);
        assertEquals(activity.getString(R.string.active_status), text(R.id.status_text));
        assertButton(R.string.stop, "#D50000", true);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tv_remaining_time).getVisibility());
    }

    @Test
    public void everyOptionStoresItsFlagAndComesBackAsStored() {
        int[] boxes = {R.id.ultra_dark_check, R.id.gps_check, R.id.bluetooth_check, R.id.sync_check,
                R.id.sensor_check, R.id.notification_check, R.id.smart_charge_check};
        // keys follows the same order as boxes, so each index pairs a checkbox with its flag.
        String[] keys = {PrefKeys.ultraDarkFilterKey, PrefKeys.gpsCheckKey, PrefKeys.btCheckKey, PrefKeys.syncCheckKey,
                PrefKeys.sensorCheckKey, PrefKeys.notifyModeKey, PrefKeys.smartChargeCheckKey};
        start();
        boolean[] stored = new boolean[boxes.length];
        for (int i = 0; i < boxes.length; i++) {
            CheckBox box = activity.findViewById(boxes[i]);
            box.performClick();
            stored[i] = box.isChecked();
            // The default is the opposite of the box, so a missing key fails rather than passing.
            assertEquals(keys[i], stored[i], prefs().getBoolean(keys[i], !stored[i]));
        }
        // A fresh launch must rebuild each box from its stored flag.
        start();
        for (int i = 0; i < boxes.length; i++) {
            assertEquals(keys[i], stored[i], ((CheckBox) activity.findViewById(boxes[i])).isChecked());
        }
    }

    @Test
    public void autoRotationOptionWithoutWriteGrantOpensItsScreen() {
        setCanWriteSettings(false);
        // The rotation option starts off, so the tap below tries to turn it on.
        prefs().edit().putBoolean(PrefKeys.sensorCheckKey, false).commit();
        start();
        CheckBox sensor = activity.findViewById(R.id.sensor_check);
        sensor.performClick();
        // Without the write grant the box stays unchecked, the flag stays false, and the write
        // settings screen opens.
        assertFalse(sensor.isChecked());
        assertFalse(prefs().getBoolean(PrefKeys.sensorCheckKey, true));
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, nextStarted().getAction());
    }

    @Test
    public void ultraFastWithoutRootTurnsBackOff() throws Exception {
        start();
        CheckBox ultraFast = activity.findViewById(R.id.ultra_fast_check);
        ultraFast.performClick();
        assertTrue(ultraFast.isChecked());
        // The box and its flag turn on at once; the root check reports back later.
        assertTrue(prefs().getBoolean(PrefKeys.ultraFastModeKey, false));
        // Polls for up to about 5 seconds, draining the main looper, until the first toast
        // appears.
        for (int i = 0; i < 250 && ShadowToast.getLatestToast() == null; i++) {
            Thread.sleep(20);
            idle();
        }
        // No root: the toast shows, the box is unchecked and the flag is back to false.
        assertEquals(activity.getString(R.string.no_root), ShadowToast.getTextOfLatestToast());
        assertFalse(ultraFast.isChecked());
        assertFalse(prefs().getBoolean(PrefKeys.ultraFastModeKey, true));
    }

    @Test
    public void startWithoutOverlayGrantAsksForIt() {
        start();
        plug(50, BATTERY_PLUGGED_AC);
        activity.findViewById(R.id.start_quick_charge_button).performClick();
        // Without the overlay grant the button opens the overlay screen and nothing starts.
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, nextStarted().getAction());
        assertEquals(activity.getString(R.string.not_active_status), text(R.id.status_text));
        assertFalse(prefs().getBoolean(PrefKeys.chargerStatusKey, false));
    }

    @Test
    public void startRunsEveryCheckedOptionAndStopRevertsSyncAndOverlay() throws Exception {
        // Grants overlays and sets up every state a start should change: ultra fast on, Bluetooth
        // on, master sync on and another app's task running.
        ShadowSettings.setCanDrawOverlays(true);
        prefs().edit().putBoolean(PrefKeys.ultraFastModeKey, true).commit();
        BluetoothAdapter bluetooth = BluetoothAdapter.getDefaultAdapter();
        shadowOf(bluetooth).setEnabled(true);
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.baseActivity = new ComponentName("com.example.other", "com.example.other.Main");
        ActivityManager activityManager = app().getSystemService(ActivityManager.class);
        shadowOf(activityManager).setTasks(Collections.singletonList(task));
        ContentResolver.setMasterSyncAutomatically(true);
        start();
        plug(50, BATTERY_PLUGGED_AC);

        activity.findViewById(R.id.start_quick_charge_button).performClick();
        assertEquals(activity.getString(R.string.active_status), text(R.id.status_text));
        assertTrue(prefs().getBoolean(PrefKeys.chargerStatusKey, false));
        // FilterOverlayService is started before ChargeMonitorService, and getNextStartedService
        // pops them in that order.
        assertEquals(FilterOverlayService.class.getName(), shadowOf(app()).getNextStartedService().getComponent().getClassName());
        assertEquals(ChargeMonitorService.class.getName(), shadowOf(app()).getNextStartedService().getComponent().getClassName());
        // With ultra fast stored, the start stores mode 2, whose tune lines reach su exactly once.
        assertEquals(2, prefs().getInt("CURRENT_MODE", 0));
        assertEquals(-3, prefs().getInt("CREDITS", 0));
        assertEquals(String.join("\n", CpuTuneCommands.cpuTuneCommands) + "\nexit\n", takeSuInput());
        // Bluetooth and master sync are off, the other app is killed, and auto-rotation is 0,
        // which means off.
        assertFalse(bluetooth.isEnabled());
        assertFalse(ContentResolver.getMasterSyncAutomatically());
        assertEquals("com.example.other", shadowOf(activityManager).getBackgroundPackage());
        assertEquals(0, Settings.System.getInt(app().getContentResolver(), Settings.System.ACCELEROMETER_ROTATION));

        // The second tap stops charging: sync is turned back on and the overlay service is
        // stopped.
        activity.findViewById(R.id.start_quick_charge_button).performClick();
        assertTrue(ContentResolver.getMasterSyncAutomatically());
        assertEquals(FilterOverlayService.class.getName(), shadowOf(app()).getNextStoppedService().getComponent().getClassName());
        assertEquals(activity.getString(R.string.not_active_status), text(R.id.status_text));
        // The stored charger status is cleared, so a relaunch would show not active.
        assertFalse(prefs().getBoolean(PrefKeys.chargerStatusKey, true));
    }

    @Test
    public void eachHelpIconOpensItsDialog() {
        // Each row: help icon, dialog title, dialog text, dialog icon drawable.
        int[][] helps = {
                {R.id.ultra_fast_help, R.string.ultra_fast_label, R.string.ultra_mode_help, R.drawable.ic_power_settings_new},
                {R.id.filter_help, R.string.dark_filter, R.string.dark_filter_helptext, R.drawable.ic_filter_tilt_shift},
                {R.id.gps_help, R.string.gps_label, R.string.gps_helptext, R.drawable.ic_apps},
                {R.id.bluetooth_help, R.string.bluetooth_label, R.string.bluetooth_helptext, R.drawable.ic_bluetooth},
                {R.id.sync_help, R.string.sync_label, R.string.sync_texthelp, R.drawable.ic_sync},
                {R.id.rotate_help, R.string.rotation_text, R.string.rotate_helptext, R.drawable.ic_screen_rotation},
                {R.id.notification_help, R.string.motification_n, R.string.notify_helptext, R.drawable.ic_power},
                {R.id.smart_charge_help, R.string.smart_charge_title, R.string.smart_charge_content_text, R.drawable.ic_screen_lock_portrait}};
        start();
        for (int[] help : helps) {
            activity.findViewById(help[0]).performClick();
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertTrue(dialog.isShowing());
            assertEquals(activity.getString(help[1]), ((TextView) dialog.findViewById(R.id.mode_name)).getText().toString());
            assertEquals(activity.getString(help[2]), ((TextView) dialog.findViewById(R.id.mode_text)).getText().toString());
            // The icon is compared by the resource it was created from, not by pixels.
            assertEquals(help[3], shadowOf(((ImageView) dialog.findViewById(R.id.mode_ic)).getDrawable()).getCreatedFromResId());
            // Each dialog is closed before the next icon is tapped, so getLatestDialog reads the
            // new one.
            dialog.findViewById(R.id.close_button).performClick();
            assertFalse(dialog.isShowing());
        }
    }

    @Test
    public void boosterLinkLaunchesAppElseStoreElseToast() {
        start();
        activity.findViewById(R.id.button_booster).performClick();
        // Robolectric resolves every intent by default, so the store link starts even with no
        // store installed.
        assertEquals("market://details?id=com.bridavel.booster", nextStarted().getDataString());

        // With activity checks on, intents that nothing handles fail; the boost card, with neither
        // app nor store present, shows the toast.
        shadowOf(app()).checkActivities(true);
        activity.findViewById(R.id.boost_cv).performClick();
        assertEquals("Play Store not installed :(", ShadowToast.getTextOfLatestToast());

        ComponentName booster = new ComponentName("com.bridavel.booster", "com.bridavel.booster.Main");
        PackageManager pm = app().getPackageManager();
        shadowOf(pm).addActivityIfNotPresent(booster);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        // A launcher entry for the booster package makes the boost card open that app directly.
        shadowOf(pm).addIntentFilterForActivity(booster, launcher);
        activity.findViewById(R.id.boost_cv).performClick();
        assertEquals(booster, nextStarted().getComponent());
    }

    @Test
    public void bannersLoadUnlessAdsDisabled() {
        start();
        // Ads are on by default, so the banner frame shows.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.frame_banner).getVisibility());

        prefs().edit().putBoolean(PrefKeys.disabledAdsKey, true).commit();
        start();
        // With disabledAdsKey true, the banner frame on this tab and the one on the battery detail
        // page are both gone.
        assertEquals(View.GONE, activity.findViewById(R.id.frame_banner).getVisibility());
        ((android.support.v4.view.ViewPager) activity.findViewById(R.id.container)).setCurrentItem(2);
        idle();
        assertEquals(View.GONE, activity.findViewById(R.id.frame_banner_battery_detail).getVisibility());
    }
}
