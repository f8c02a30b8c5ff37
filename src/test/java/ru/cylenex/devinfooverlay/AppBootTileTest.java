/*
 * Exercises three start paths that read the default shared preferences. The application's onCreate
 * rebuilds its widget list from numbered preference slots. The boot-completed broadcast starts the
 * overlay service only when the start-on-boot flag is set. The quick-settings tile shows the
 * overlay state and flips it. The fields fetch the Robolectric application and its preferences
 * once per test instance, and the first test calls app.onCreate itself after writing slots so they
 * are loaded.
 */
package ru.cylenex.devinfooverlay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.service.quicksettings.Tile;

import androidx.preference.PreferenceManager;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import app.overlay.service.WidgetEntry;

/** Saved widgets at app start, the boot receiver and the quick-settings tile. */
@RunWith(RobolectricTestRunner.class)
public class AppBootTileTest {
    DeviceInfoApplication app = (DeviceInfoApplication) RuntimeEnvironment.getApplication();
    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);

    @Test
    public void appStartLoadsSavedWidgetsSkippingUnnamedSlots() {
        SharedPreferences.Editor e = prefs.edit();
        // The arguments are, as the bar assertion reads them back: name, type, input, output,
        // prefix, postfix, root, breakLine. This entry has root true, which is checked later at
        // list index 0.
        new WidgetEntry("cmd", 0, "echo 1", 1, null, null, true, false).save(e, 0);
        // Slot 1 was never saved.
        new WidgetEntry("bar", 2, "Battery level", 4, "B", "%", false, true).save(e, 2);
        new WidgetEntry("sb", 0, "echo 2", 5, null, null, false, false).save(e, 3);
        // Size 4 covers slots 0 to 3, and slot 1 holds nothing, so three entries load and the bar
        // moves from slot 2 to list index 1.
        e.putInt("cw_list_size", 4).commit();
        app.onCreate();

        assertEquals(3, app.getWidgets().size());
        WidgetEntry bar = app.getWidgets().get(1);
        assertEquals("bar Battery level 4 B % false true", bar.name + " " + bar.input + " "
                + bar.output + " " + bar.prefix + " " + bar.postfix + " " + bar.root + " "
                + bar.breakLine);
        assertTrue(app.getWidgets().get(0).root);
        assertEquals("cmd", app.getCustomName());
        // Item 11 resolves to widget index 1, the bar, and its custom type is the bar's output 4.
        assertEquals(12, app.getItemCount());
        assertEquals(1, app.getCustomIndex(11));
        assertEquals(4, app.getCustomType(11));
        // The test never sets these two flags, so loading the widgets must have written them.
        assertTrue(prefs.getBoolean("show_cust", false));
        assertTrue(prefs.getBoolean("show_statusbar", false));
        // Label lookups by index: built-in entry 7 is the same 'Battery level' text the bar uses
        // as input, output 3 is 'Chart', and type 2 is 'Built-in', the bar's type.
        assertEquals("Battery level", app.getBuiltInEntries().get(7));
        assertEquals("Chart", app.getOutputEntry(3));
        assertEquals("Built-in", app.getTypeEntry(2));
    }

    @Test
    public void bootStartsTheOverlayOnlyWhenAsked() {
        ShadowApplication shadowApp = shadowOf(app);
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // The broadcast is delivered on the main looper, so the looper must be idled before the
        // started-service queue is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowApp.getNextStartedService());
        assertFalse(app.isOverlayEnabled());

        prefs.edit().putBoolean("start_app_on_startup", true).commit();
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        // With the flag set, the receiver starts WindowOverlayService and the application records
        // the overlay as enabled.
        assertEquals(WindowOverlayService.class.getName(),
                shadowApp.getNextStartedService().getComponent().getClassName());
        assertTrue(app.isOverlayEnabled());
    }

    @Test
    public void tileShowsAndTogglesTheOverlay() {
        ShadowApplication shadowApp = shadowOf(app);
        // Robolectric creates the tile service directly rather than binding it, so the test calls
        // the listening and click callbacks itself.
        MyQSTileService tile = Robolectric.buildService(MyQSTileService.class).create().get();
        tile.onStartListening();
        assertEquals(Tile.STATE_INACTIVE, tile.getQsTile().getState());

        tile.onClick();
        assertEquals(Tile.STATE_ACTIVE, tile.getQsTile().getState());
        assertEquals(WindowOverlayService.class.getName(),
                shadowApp.getNextStartedService().getComponent().getClassName());
        // After a stop and a restart of listening, the tile still shows ACTIVE, matching the
        // overlay that the first click left enabled.
        tile.onStopListening();
        tile.onStartListening();
        assertEquals(Tile.STATE_ACTIVE, tile.getQsTile().getState());

        // The second click stops the service instead of starting it and clears the enabled state.
        tile.onClick();
        assertEquals(Tile.STATE_INACTIVE, tile.getQsTile().getState());
        assertEquals(WindowOverlayService.class.getName(),
                shadowApp.getNextStoppedService().getComponent().getClassName());
        assertFalse(app.isOverlayEnabled());
    }
}
