/*
 * Covers the activities. StartInfoActivity shows its screen on the first run and skips ahead
 * later. MainActivity has start, stop and menu actions, the about screen shows name and version,
 * and the widget buttons follow the saved count and limit. Preference changes either restart the
 * overlay service or pass the root flag to ShellExecutor. The fields reach the application through
 * its static instance; shadowApp records service starts and stops in order, so each assertion
 * consumes the next one. rootOff resets the static root flag, which would otherwise carry into
 * later tests.
 */
package ru.cylenex.devinfooverlay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import app.overlay.service.WidgetEntry;
import device.info.shell.ShellExecutor;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowSettings;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
    DeviceInfoApplication app = DeviceInfoApplication.instance;
    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
    ShadowApplication shadowApp = shadowOf(app);

    @After
    public void rootOff() {
        ShellExecutor.useRoot = false;
    }

    @Test
    public void launchScreenOnFirstRunThenStraightOn() {
        ShadowSettings.setCanDrawOverlays(true);
        // On the first launch with the permission granted, the screen stays open and starts
        // nothing until closeMe.
        StartInfoActivity first = Robolectric.buildActivity(StartInfoActivity.class).setup().get();
        assertFalse(first.isFinishing());
        assertNull(shadowOf(first).getNextStartedActivity());
        assertEquals(app.getString(R.string.info_perm),
                ((TextView) first.findViewById(R.id.permTextView)).getText().toString());
        first.closeMe(null);
        assertEquals(MainActivity.class.getName(),
                shadowOf(first).getNextStartedActivity().getComponent().getClassName());
        assertTrue(first.isFinishing());

        // Once the first screen has been closed, a new launch goes straight to MainActivity and
        // finishes itself.
        StartInfoActivity later = Robolectric.buildActivity(StartInfoActivity.class).setup().get();
        assertEquals(MainActivity.class.getName(),
                shadowOf(later).getNextStartedActivity().getComponent().getClassName());
        assertTrue(later.isFinishing());

        // Without the permission a later run stays too.
        ShadowSettings.setCanDrawOverlays(false);
        StartInfoActivity denied = Robolectric.buildActivity(StartInfoActivity.class).setup().get();
        assertFalse(denied.isFinishing());
    }

    @Test
    public void mainScreenStartsRestartsAndStopsTheOverlay() {
        ShadowSettings.setCanDrawOverlays(true);
        // Creating the main screen starts the service and marks the overlay as enabled.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertService(shadowApp.getNextStartedService());
        assertTrue(app.isOverlayEnabled());

        Button start = main.findViewById(R.id.startButton);
        // The start button restarts the overlay: one stop, then one start.
        start.performClick();
        assertService(shadowApp.getNextStoppedService());
        assertService(shadowApp.getNextStartedService());
        // A second tap within 300 ms is ignored.
        start.performClick();
        assertNull(shadowApp.getNextStoppedService());
        assertNull(shadowApp.getNextStartedService());

        // Stop sends a stop request and clears the enabled state.
        main.findViewById(R.id.stopButton).performClick();
        assertService(shadowApp.getNextStoppedService());
        assertFalse(app.isOverlayEnabled());

        shadowOf(main).clickMenuItem(R.id.action_settings);
        assertEquals(SettingsActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aboutShowsNameAndVersion() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(main).clickMenuItem(R.id.action_about);
        // The intent started by the about menu item is passed on, so the activity is built as it
        // would be launched.
        Intent about = shadowOf(main).getNextStartedActivity();
        AboutActivity activity = Robolectric.buildActivity(AboutActivity.class, about).setup().get();
        assertEquals("Version 1.0",
                ((TextView) activity.findViewById(R.id.versionTextView)).getText().toString());
        assertEquals("Device Info Overlay", activity.getString(R.string.app_name));
    }

    @Test
    public void widgetButtonsFollowTheCountAndTheLimit() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class);
        MainActivity main = controller.setup().get();
        Button count = main.findViewById(R.id.openWidgetListButton);
        Button create = main.findViewById(R.id.createWidgetButton);
        // With no saved widgets, the count button is hidden and creating a widget is offered.
        assertEquals(View.GONE, count.getVisibility());
        assertEquals(View.VISIBLE, create.getVisibility());

        // Three widgets reach the limit, so the count button shows 3 and the create button is
        // hidden.
        saveWidgets(3);
        assertEquals("3", count.getText().toString());
        assertEquals(View.VISIBLE, count.getVisibility());
        assertEquals(View.GONE, create.getVisibility());

        // The pro package, installed by this test, raises the limit to 5.
        PackageInfo pro = new PackageInfo();
        pro.packageName = "com.example.deviceinfohw.pro";
        shadowOf(app.getPackageManager()).installPackage(pro);
        // app.onCreate runs again so the application sees the new package, and updateWidgetButtons
        // redraws the buttons without recreating the screen.
        app.onCreate();
        main.updateWidgetButtons();
        assertEquals(View.VISIBLE, create.getVisibility());
        saveWidgets(5);
        assertEquals(View.GONE, create.getVisibility());
    }

    @Test
    public void preferenceChangesRestartTheOverlayOrApplyRoot() throws Exception {
        Robolectric.buildActivity(MainActivity.class).setup();
        // Removes the start made when MainActivity was created, so only starts caused by
        // preference changes remain.
        shadowApp.clearStartedServices();
        // Changing no_interactive stops the service and starts it again.
        prefs.edit().putBoolean("no_interactive", true).commit();
        assertService(shadowApp.getNextStoppedService());
        assertService(shadowApp.getNextStartedService());
        prefs.edit().putBoolean("area_no_limits", true).commit();
        assertService(shadowApp.getNextStartedService());
        // The same value again changes nothing.
        prefs.edit().putBoolean("no_interactive", false).commit();
        prefs.edit().putBoolean("no_interactive", false).commit();
        // Of the two false commits, only the first is a change, so it yields one start and the
        // null after it shows the second added nothing.
        assertService(shadowApp.getNextStartedService());
        assertNull(shadowApp.getNextStartedService());

        shadowApp.clearStartedServices();
        // The root flag reaches ShellExecutor.useRoot asynchronously, so the test polls for up to
        // about 2 seconds (100 × 20 ms); this change starts no service.
        prefs.edit().putBoolean("use_root", true).commit();
        for (int i = 0; i < 100 && !ShellExecutor.useRoot; i++) {
            Thread.sleep(20);
        }
        assertTrue(ShellExecutor.useRoot);
        assertNull(shadowApp.getNextStartedService());
        // Switching it off is passed on too.
        prefs.edit().putBoolean("use_root", false).commit();
        for (int i = 0; i < 100 && ShellExecutor.useRoot; i++) {
            Thread.sleep(20);
        }
        assertFalse(ShellExecutor.useRoot);
    }

    /** As the widget dialog does: the app's list first, then the saved keys and size. */
    public void saveWidgets(int size) {
        java.util.List<WidgetEntry> widgets = new java.util.ArrayList<>();
        SharedPreferences.Editor editor = prefs.edit();
        for (int i = 0; i < size; i++) {
            // Every entry is a command widget running echo, with output 1 and no prefix or
            // postfix.
            widgets.add(new WidgetEntry("w" + i, WidgetEntry.TYPE_COMMAND, "echo " + i, 1, null,
                    null, false, false));
            widgets.get(i).save(editor, i);
        }
        app.updateWidgets(widgets);
        editor.putInt("cw_list_size", size).commit();
    }

    /**
     * Checks only the class name of a recorded start or stop; a null intent fails with a
     * NullPointerException rather than an assertion message.
     */
    public void assertService(Intent intent) {
        assertEquals(WindowOverlayService.class.getName(), intent.getComponent().getClassName());
    }
}
