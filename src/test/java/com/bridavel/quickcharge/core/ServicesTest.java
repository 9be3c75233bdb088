/*
 * Exercises the core classes without UI: FilterOverlayService against Robolectric's window
 * manager, ChargeMonitorService and ModeController against the test su whose input TestApp reads
 * back, and PreferenceStore's mode range. The su record is cleared before every test; waitFor
 * polls for the service's writes, while ModeController calls return only after su has ended.
 */
package com.bridavel.quickcharge.core;

import static com.bridavel.quickcharge.TestApp.app;
import static com.bridavel.quickcharge.TestApp.prefs;
import static com.bridavel.quickcharge.TestApp.suInput;
import static com.bridavel.quickcharge.TestApp.takeSuInput;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.WindowManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.List;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class ServicesTest {
    /**
     * Matches ModeController's stream byte for byte: with lines a and b it is a\nb\nexit\n, since
     * every line and the exit each end in a newline.
     */
    private static final String TUNE_LINES = String.join("\n", CpuTuneCommands.cpuTuneCommands) + "\nexit\n";

    @Before
    public void setUp() {
        takeSuInput();
    }

    private static void waitFor(BooleanSupplier condition) throws Exception {
        // At most 250 polls of 20 ms, about 5 seconds, then the condition is asserted once more so
        // a timeout fails.
        for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) Thread.sleep(20);
        assertTrue(condition.getAsBoolean());
    }

    private static List<View> overlays() {
        ShadowWindowManagerImpl windowManager = Shadow.extract(app().getSystemService(WindowManager.class));
        return windowManager.getViews();
    }

    /**
     * Returns the color after destroy, read from the view captured before removal, so one call
     * checks the add, the full-screen size and the removal.
     */
    private static int overlayColor(boolean ultraDark) {
        prefs().edit().putBoolean(PrefKeys.ultraDarkFilterKey, ultraDark).commit();
        ServiceController<FilterOverlayService> controller = Robolectric.buildService(FilterOverlayService.class).create();
        assertEquals(1, overlays().size());
        View overlay = overlays().get(0);
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) overlay.getLayoutParams();
        assertEquals(WindowManager.LayoutParams.MATCH_PARENT, params.width);
        assertEquals(WindowManager.LayoutParams.MATCH_PARENT, params.height);
        controller.destroy();
        assertTrue(overlays().isEmpty());
        return ((ColorDrawable) overlay.getBackground()).getColor();
    }

    @Test
    public void filterOverlayCoversScreenDarkOrLightAndGoesWithService() {
        // Both colors are black and differ only in the alpha byte: 0x10 without ultra dark, 0x80
        // with it.
        assertEquals(0x10000000, overlayColor(false));
        assertEquals(0x80000000, overlayColor(true));
    }

    @Test
    public void chargeMonitorAppliesModesOneAndTwoAndStopsOnZero() throws Exception {
        PreferenceStore store = new PreferenceStore(app());
        store.setCurrentMode(2);
        ChargeMonitorService service = Robolectric.buildService(ChargeMonitorService.class).create().get();
        waitFor(() -> suInput().startsWith(TUNE_LINES));

        store.setCurrentMode(1);
        // Clearing first makes the wait see only lines written after the switch to mode 1.
        takeSuInput();
        waitFor(() -> suInput().startsWith(TUNE_LINES));
        assertFalse(shadowOf(service).isStoppedBySelf());

        store.setCurrentMode(0);
        // Mode 0 makes the service stop itself, and the poll waits for that.
        waitFor(() -> shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void modeControllerRunsLinesOnlyForModesOneAndTwo() throws Exception {
        ModeController controller = new ModeController();
        controller.applyMode(0);
        controller.applyMode(3);
        // No su process starts for modes 0 and 3, so the file never appears and reads as empty.
        assertEquals("", takeSuInput());
        controller.applyMode(1);
        String written = takeSuInput();
        assertEquals(String.join("\n", CpuTuneCommands.cpuTuneCommandsBackup) + "\nexit\n", written);
        controller.applyMode(2);
        assertEquals(TUNE_LINES, takeSuInput());
        // Both modes write the ondemand governor's real file, up_threshold.
        String ondemand = "echo 99 > /sys/devices/system/cpu/cpufreq/ondemand/up_threshold\n";
        assertTrue(written.contains(ondemand) && TUNE_LINES.contains(ondemand));
    }

    @Test
    public void setCurrentModeKeepsOnlyZeroToTwo() {
        PreferenceStore store = new PreferenceStore(app());
        assertEquals(0, store.getCurrentMode());
        store.setCurrentMode(1);
        // The out-of-range values 5 and -1 are dropped, keeping the last valid mode.
        store.setCurrentMode(5);
        assertEquals(1, store.getCurrentMode());
        store.setCurrentMode(-1);
        assertEquals(1, store.getCurrentMode());
        store.setCurrentMode(0);
        // The default of -1 proves that 0 was written under CURRENT_MODE rather than left missing.
        assertEquals(0, prefs().getInt("CURRENT_MODE", -1));
    }
}
