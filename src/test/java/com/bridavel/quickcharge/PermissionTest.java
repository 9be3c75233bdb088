/*
 * Drives the Permission activity under Robolectric, with the write settings grant set through app
 * ops and the overlay grant through ShadowSettings. The tests check that each checkbox mirrors the
 * current grant, that tapping a missing one opens its system screen, that OK finishes only once
 * both are granted and then clears permissionKey, and that back needs two presses before going
 * home.
 */
package com.bridavel.quickcharge;

import static com.bridavel.quickcharge.TestApp.nextStarted;
import static com.bridavel.quickcharge.TestApp.prefs;
import static com.bridavel.quickcharge.TestApp.setCanWriteSettings;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.provider.Settings;
import android.widget.CheckBox;

import com.bridavel.quickcharge.core.PrefKeys;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PermissionTest {

    @Test
    public void boxesMirrorGrantsAndOkClosesOnlyWithBoth() {
        setCanWriteSettings(true);
        ActivityController<Permission> controller = Robolectric.buildActivity(Permission.class).setup();
        Permission activity = controller.get();
        CheckBox overlay = activity.findViewById(R.id.overlay_check);
        CheckBox system = activity.findViewById(R.id.system_setting_check);
        // The overlay grant is unset at launch here, so only the system box starts checked.
        assertFalse(overlay.isChecked());
        assertTrue(system.isChecked());

        // Tapping the card checks the missing box, which opens the system screen for it.
        activity.findViewById(R.id.card_overlay).performClick();
        assertTrue(overlay.isChecked());
        // The overlay screen is started for a result, so it is read back through the activity's
        // shadow.
        Intent grant = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, grant.getAction());
        // A second tap only unchecks the box; the grant itself stays missing.
        activity.findViewById(R.id.card_overlay).performClick();
        assertFalse(overlay.isChecked());

        activity.findViewById(R.id.ok_permission).performClick();
        // With the overlay grant missing, OK keeps the activity open, animates only the missing
        // card, and permissionKey still reads true.
        assertFalse(activity.isFinishing());
        assertNotNull(activity.findViewById(R.id.card_overlay).getAnimation());
        assertNull(activity.findViewById(R.id.card_system_settings).getAnimation());
        assertTrue(prefs().getBoolean(PrefKeys.permissionKey, true));

        ShadowSettings.setCanDrawOverlays(true);
        // Pausing and resuming makes the activity read the grants again, which now checks the
        // overlay box.
        controller.pause().resume();
        assertTrue(overlay.isChecked());
        activity.findViewById(R.id.ok_permission).performClick();
        // permissionKey false is the same value returningUser in TestApp stores to mark both
        // grants done.
        assertFalse(prefs().getBoolean(PrefKeys.permissionKey, true));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void missingWriteSettingsOpensItsScreen() {
        setCanWriteSettings(false);
        Permission activity = Robolectric.buildActivity(Permission.class).setup().get();
        CheckBox system = activity.findViewById(R.id.system_setting_check);
        assertFalse(system.isChecked());
        system.performClick();
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, nextStarted().getAction());
    }

    @Test
    public void firstBackShowsToastNextGoesHome() {
        Permission activity = Robolectric.buildActivity(Permission.class).setup().get();
        // The first press only shows the back_press toast and starts nothing.
        activity.onBackPressed();
        assertEquals(activity.getString(R.string.back_press), ShadowToast.getTextOfLatestToast());
        assertNull(nextStarted());
        assertFalse(activity.isFinishing());

        activity.onBackPressed();
        Intent home = nextStarted();
        assertEquals(Intent.ACTION_MAIN, home.getAction());
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
    }
}
