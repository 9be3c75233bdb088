/*
 * Each test stores returning-user flags, sets the memory figures ActivityManager reports, launches
 * TabActivity and drives it with battery broadcasts, each delivered by idling the main looper.
 * Assertions read view texts, a progress field by reflection, and the class or action of the next
 * started activity. The details tab is page 2 and the tools tab page 3, as openTab uses them.
 */
package com.bridavel.quickcharge.tab;

import static com.bridavel.quickcharge.TestApp.app;
import static com.bridavel.quickcharge.TestApp.battery;
import static com.bridavel.quickcharge.TestApp.idle;
import static com.bridavel.quickcharge.TestApp.launch;
import static com.bridavel.quickcharge.TestApp.nextStarted;
import static com.bridavel.quickcharge.TestApp.returningUser;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Intent;
import android.os.BatteryManager;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.bridavel.quickcharge.R;
import com.bridavel.quickcharge.tab.more.powersave.PowerSave;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/** The power save, battery details and tools tabs, and the PowerSave screen. */
@RunWith(RobolectricTestRunner.class)
public class BatteryFragmentTest {
    /**
     * Replaced by each startWithMemory, so later lookups go to the newest launch.
     */
    private TabActivity activity;

    @Before
    public void setUp() {
        returningUser();
    }

    private void startWithMemory(long totalMiB, long freeMiB) {
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        // Shifting the long by 20 turns MiB into bytes; 4096 << 20 is 4294967296, which as an int
        // shift would wrap to 0.
        memory.totalMem = totalMiB << 20;
        memory.availMem = freeMiB << 20;
        shadowOf(app().getSystemService(ActivityManager.class)).setMemoryInfo(memory);
        // Memory is set before launch; the warning case below relaunches rather than reusing the
        // page.
        activity = launch().get();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private void send(Intent intent) {
        app().sendBroadcast(intent);
        // Idling delivers the broadcast to its receivers before the views are read.
        idle();
    }

    private void openTab(int position) {
        // 3072 of 4096 MiB free keeps the memory warning off.
        startWithMemory(4096, 3072);
        ((ViewPager) activity.findViewById(R.id.container)).setCurrentItem(position);
        idle();
    }

    private String startedClass() {
        // Throws if nothing was started, since nextStarted then returns null.
        return nextStarted().getComponent().getClassName();
    }

    @Test
    public void powerSaveTabShowsLevelBandTimeAndMemoryWarning() {
        startWithMemory(4096, 3072);
        // 150 of 200 is 75 percent; the text puts the percent sign first.
        send(battery(150, 200, 0));
        assertEquals("%75", text(R.id.powersave_batterylevel_text));
        // The float field progress is read by reflection and must be exactly 75.
        assertEquals(75f, (float) ReflectionHelpers.getField(activity.findViewById(R.id.circle_progress_view), "progress"), 0f);
        assertEquals(activity.getString(R.string.type_enough), text(R.id.energy_type));
        // 75 percent at about 3.43 minutes a percent: 257 minutes.
        assertEquals("4 hours 17 minutes", text(R.id.time_type));
        assertEquals(activity.getString(R.string.does_not_problem), text(R.id.energy_warning));

        activity.findViewById(R.id.optimize_powersave).performClick();
        assertEquals(BoostActivity.class.getName(), startedClass());
        activity.findViewById(R.id.powersave_card).performClick();
        assertEquals(PowerSave.class.getName(), startedClass());

        // 1024 of 4096 MiB free switches the text to power_problem_detected, so the cutoff lies
        // between 1024 and 3072.
        startWithMemory(4096, 1024);
        assertEquals(activity.getString(R.string.power_problem_detected), text(R.id.energy_warning));
    }

    @Test
    public void chargeBandsSplitAt30And70WithFullAt100() {
        startWithMemory(4096, 3072);
        // Each pair is a level out of 100 and its expected band; 29 and 30, 69 and 70, and 99 and
        // 100 pin each boundary.
        int[][] bands = {{0, R.string.type_low}, {29, R.string.type_low}, {30, R.string.type_normal},
                {69, R.string.type_normal}, {70, R.string.type_enough}, {99, R.string.type_enough}, {100, R.string.type_full}};
        for (int[] band : bands) {
            send(battery(band[0], 100, 0));
            assertEquals("level " + band[0], activity.getString(band[1]), text(R.id.energy_type));
        }
        // A full battery: 343 minutes.
        assertEquals("5 hours 43 minutes", text(R.id.time_type));
    }

    private void details(int health, int plugged, int status) {
        // Level 50 is fixed; 312 and 4200 are the raw temperature and voltage extras.
        send(battery(50, 100, plugged).putExtra(BatteryManager.EXTRA_HEALTH, health)
                .putExtra(BatteryManager.EXTRA_STATUS, status)
                .putExtra(BatteryManager.EXTRA_TECHNOLOGY, "Li-ion")
                .putExtra(BatteryManager.EXTRA_TEMPERATURE, 312)
                .putExtra(BatteryManager.EXTRA_VOLTAGE, 4200));
    }

    @Test
    public void detailsTabShowsEveryBatteryText() {
        openTab(2);
        details(BatteryManager.BATTERY_HEALTH_GOOD, BatteryManager.BATTERY_PLUGGED_USB, BatteryManager.BATTERY_STATUS_CHARGING);
        assertEquals(activity.getString(R.string.good), text(R.id.health));
        assertEquals(activity.getString(R.string.usb), text(R.id.plugged));
        assertEquals(activity.getString(R.string.charging), text(R.id.status));
        assertEquals("Li-ion", text(R.id.tech));
        // 312 is shown as 31: a tenth, with the fraction dropped.
        assertEquals("31 \u00B0C", text(R.id.temp));
        assertEquals("4200 mV", text(R.id.voltage));
    }

    @Test
    public void detailsTextsForEachHealthPlugAndStatus() {
        openTab(2);
        // Rows are health, its text, plug, its text, status, its text; plug 0 and wireless both
        // read as unknown.
        int[][] cases = {
                {BatteryManager.BATTERY_HEALTH_DEAD, R.string.dead, BatteryManager.BATTERY_PLUGGED_AC, R.string.ac,
                        BatteryManager.BATTERY_STATUS_DISCHARGING, R.string.dis_char},
                {BatteryManager.BATTERY_HEALTH_OVERHEAT, R.string.over_heat, 0, R.string.unknown,
                        BatteryManager.BATTERY_STATUS_FULL, R.string.full},
                {BatteryManager.BATTERY_HEALTH_OVER_VOLTAGE, R.string.over_voltage, BatteryManager.BATTERY_PLUGGED_WIRELESS, R.string.unknown,
                        BatteryManager.BATTERY_STATUS_NOT_CHARGING, R.string.n_charging},
                {BatteryManager.BATTERY_HEALTH_UNSPECIFIED_FAILURE, R.string.fail, 0, R.string.unknown,
                        BatteryManager.BATTERY_STATUS_UNKNOWN, R.string.unknown}};
        for (int[] c : cases) {
            details(c[0], c[2], c[4]);
            assertEquals(activity.getString(c[1]), text(R.id.health));
            assertEquals(activity.getString(c[3]), text(R.id.plugged));
            assertEquals(activity.getString(c[5]), text(R.id.status));
        }
        details(BatteryManager.BATTERY_HEALTH_COLD, 0, 0);
        // Health COLD gets no text at all, so the field is empty.
        assertEquals("", text(R.id.health));
    }

    @Test
    public void toolsTabCardsOpenBoostAndPowerSave() {
        openTab(3);
        activity.findViewById(R.id.tools_boost_card).performClick();
        assertEquals(BoostActivity.class.getName(), startedClass());
        activity.findViewById(R.id.tools_powersave_card).performClick();
        assertEquals(PowerSave.class.getName(), startedClass());
    }

    @Test
    public void powerSaveButtonOpensBatterySaverSettings() {
        // Started alone, not through a tab, since the button lives on PowerSave's own layout.
        PowerSave powerSave = Robolectric.buildActivity(PowerSave.class).setup().get();
        powerSave.findViewById(R.id.battery_saver_button).performClick();
        assertEquals(Settings.ACTION_BATTERY_SAVER_SETTINGS, nextStarted().getAction());
    }
}
