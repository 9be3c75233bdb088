/*
 * Static helpers that all act on the one application RuntimeEnvironment supplies for the running
 * test: preferences, the main looper, battery intents, activity launches and app ops grants.
 * suInput and takeSuInput read the file the test su fills, and takeSuInput also deletes it so the
 * next read holds only newer lines.
 */
package com.bridavel.quickcharge;

import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.BatteryManager;
import android.os.Looper;
import android.os.Process;
import android.preference.PreferenceManager;

import com.bridavel.quickcharge.core.PrefKeys;
import com.bridavel.quickcharge.tab.TabActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;

/** What the tests share: the app, its stored flags, battery broadcasts and launches. */
public final class TestApp {
    /** Where the test su on the tests' PATH keeps the lines written to it. */
    public static final File SU_INPUT = new File("target/su-input.txt");

    private TestApp() {
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    public static SharedPreferences prefs() {
        // The same default store that the app's PrefKeys flags are read from, so tests can seed
        // them and check them.
        return PreferenceManager.getDefaultSharedPreferences(app());
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Level is out of scale, so battery(150, 200, 0) reads as 75 percent, unplugged.
     */
    public static Intent battery(int level, int scale, int plugged) {
        return new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, level)
                .putExtra(BatteryManager.EXTRA_SCALE, scale).putExtra(BatteryManager.EXTRA_PLUGGED, plugged);
    }

    /** A launch after the first one, with both permissions already granted once. */
    public static void returningUser() {
        // commit rather than apply, so both values are written before the next launch reads them.
        prefs().edit().putBoolean(PrefKeys.permissionKey, false).putBoolean(PrefKeys.firstLaunchKey, false).commit();
    }

    public static ActivityController<TabActivity> launch() {
        ActivityController<TabActivity> controller = Robolectric.buildActivity(TabActivity.class).setup();
        idle();
        return controller;
    }

    public static Intent nextStarted() {
        // Pops one started activity per call and returns null when none is left.
        return shadowOf(app()).getNextStartedActivity();
    }

    public static void setCanWriteSettings(boolean granted) {
        // MODE_ERRORED stands for a missing grant; the op is set for this app's own uid and
        // package.
        shadowOf(app().getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS,
                Process.myUid(), app().getPackageName(), granted ? AppOpsManager.MODE_ALLOWED : AppOpsManager.MODE_ERRORED);
    }

    /** The lines the test su was given since the last takeSuInput. */
    public static String suInput() {
        try {
            // A missing file reads as an empty string, which is what tests see before su has been
            // given anything.
            return SU_INPUT.exists() ? new String(Files.readAllBytes(SU_INPUT.toPath())) : "";
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public static String takeSuInput() {
        String text = suInput();
        SU_INPUT.delete();
        return text;
    }
}
