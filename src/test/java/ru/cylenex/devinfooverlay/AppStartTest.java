/*
 * Walks the launch path end to end. The launcher intent opens StartInfoActivity, whose close
 * action hands over to MainActivity; MainActivity starts WindowOverlayService, which the test then
 * creates and starts by hand to inspect its windows. The overlay permission and show_ram are set
 * first because the window checks at the end depend on both.
 */
package ru.cylenex.devinfooverlay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSettings;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void launcherLeadsToTheRunningOverlayService() {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof DeviceInfoApplication);
        ShadowSettings.setCanDrawOverlays(true);
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("show_ram", true).commit();

        // The launcher entry must resolve to StartInfoActivity; if the launcher activity changes,
        // the test fails here first.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(StartInfoActivity.class.getName(), launch.getComponent().getClassName());
        StartInfoActivity start = Robolectric.buildActivity(StartInfoActivity.class, launch)
                .setup().get();
        // Only non-empty text is required, so changes to the wording do not affect this test.
        TextView permText = start.findViewById(R.id.permTextView);
        assertTrue(permText.getText().length() > 0);
        // closeMe is called as a click handler would be, with null as the view.
        start.closeMe(null);
        Intent next = shadowOf(start).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

        Robolectric.buildActivity(MainActivity.class, next).setup();
        // Robolectric records the start request but does not run the service, so the intent is
        // read back and handed to buildService.
        Intent serviceIntent = shadowOf(app).getNextStartedService();
        assertEquals(WindowOverlayService.class.getName(),
                serviceIntent.getComponent().getClassName());
        // startCommand(0, 1) runs onStartCommand with flags 0 and start id 1 after create.
        WindowOverlayService service = Robolectric.buildService(WindowOverlayService.class,
                serviceIntent).create().startCommand(0, 1).get();

        // Eleven fixed windows; only the enabled one shows, with its reading.
        assertEquals(11, service.overlayViews.size());
        assertEquals(View.VISIBLE, service.overlayViews.get(1).getVisibility());
        assertEquals(View.GONE, service.overlayViews.get(0).getVisibility());
        assertEquals("RAM", service.headerViews.get(1).getText().toString());
        // The RAM value is digits only, with no unit attached.
        assertTrue(service.valueViews.get(1).getText().toString().matches("\\d+"));
        assertNotNull(shadowOf(service).getLastForegroundNotification());
        // The service is destroyed by hand so that what it holds is released before later tests
        // run.
        service.onDestroy();
    }
}
