/*
 * Drives the settings screen against a running overlay service under Robolectric. The test first
 * builds fake thermal zones in a temporary folder and points the static OutputOptions.thermalPath
 * at it. It then seeds the default SharedPreferences and starts WindowOverlayService. After that
 * it opens SettingsActivity the way a user would, from the main menu. The helpers chain: open()
 * returns the activity, fragment() finds the preference fragment in it, row() turns a preference
 * key into a list position, and click() taps that row. The preferences file and the service's
 * overlayViews are the shared state the assertions read after each click.
 */
package ru.cylenex.devinfooverlay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.PreferenceGroupAdapter;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import device.info.output.OutputOptions;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Creates <root>/thermal_zone<zone>/type holding the type text; the settings lists show it as
     * "<zone>: <type>", so zone 0 with "cpu-thermal" appears as "0: cpu-thermal".
     */
    public void sensor(int zone, String type) throws Exception {
        File dir = tmp.newFolder("thermal_zone" + zone);
        Files.write(new File(dir, "type").toPath(), type.getBytes());
    }

    public SettingsActivity open() {
        // setup() runs the main activity through create, start and resume so its options menu
        // exists before the click.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(main.get()).clickMenuItem(R.id.action_settings);
        // The menu click only records the intent; building SettingsActivity from it checks that
        // the menu item targets the right screen.
        Intent next = shadowOf(main.get()).getNextStartedActivity();
        SettingsActivity s = Robolectric.buildActivity(SettingsActivity.class, next).setup().get();
        // Drains posted work so the preference fragment has attached and laid out its list before
        // the helpers search it.
        shadowOf(Looper.getMainLooper()).idle();
        return s;
    }

    public SettingsActivity.SettingsFragment fragment(SettingsActivity s) {
        return (SettingsActivity.SettingsFragment) s.getSupportFragmentManager()
                .findFragmentById(R.id.settings);
    }

    /**
     * Adapter position of the preference with this key; the test reads -1 as "not listed", which
     * is how a hidden preference shows.
     */
    public int row(SettingsActivity s, String key) {
        return ((PreferenceGroupAdapter) fragment(s).getListView().getAdapter())
                .getPreferenceAdapterPosition(key);
    }

    public void click(SettingsActivity s, String key) {
        RecyclerView list = fragment(s).getListView();
        int i = row(s, key);
        // A RecyclerView has view holders only for rows on screen, so without the scroll and the
        // idle that lays it out, the holder lookup below would be null for a far row.
        list.scrollToPosition(i);
        shadowOf(Looper.getMainLooper()).idle();
        list.findViewHolderForAdapterPosition(i).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void settingsScreenFromTheMainMenu() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ShadowSettings.setCanDrawOverlays(true);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        prefs.edit().putBoolean("show_ram", false).commit();
        sensor(0, "cpu-thermal");
        sensor(1, "gpu-thermal");
        // Sensor discovery builds its paths under this prefix, so it finds exactly the two zones
        // created above.
        OutputOptions.thermalPath = tmp.getRoot().getPath() + "/";
        OutputOptions.applyPreferences(prefs);
        // startCommand(0, 1) delivers one start with no flags and start id 1, as the system would
        // after startService.
        WindowOverlayService service = Robolectric.buildService(WindowOverlayService.class)
                .create().startCommand(0, 1).get();
        // The overlay at index 1 is the one driven by show_ram, which is false here, so it starts
        // hidden.
        assertEquals(View.GONE, service.overlayViews.get(1).getVisibility());

        SettingsActivity s = open();
        SettingsActivity.SettingsFragment f = fragment(s);

        // A switch click writes its key and the running overlay follows.
        click(s, "show_ram");
        assertTrue(prefs.getBoolean("show_ram", false));
        // The same service instance becomes visible without a restart, so it must follow
        // preference changes while it runs.
        assertEquals(View.VISIBLE, service.overlayViews.get(1).getVisibility());

        // Picking a text_scale entry writes it; the summary is the entry.
        click(s, "text_scale");
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Item 4 is the fifth entry of the text_scale list; its stored value is "150" and its
        // label "150 %".
        dialog.getListView().performItemClick(null, 4, 4);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("150", prefs.getString("text_scale", null));
        assertEquals("150 %", f.findPreference("text_scale").getSummary().toString());

        // Both sensor lists: "NO", then the sensors found, values aligned with labels.
        for (String key : new String[] {"cpu_temp_sensor", "gpu_temp_sensor"}) {
            // Both sensor keys are checked against the same entries, because both lists are filled
            // from the same zone scan.
            click(s, key);
            AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
            assertEquals("NO", d.getListView().getAdapter().getItem(0).toString());
            assertEquals("0: cpu-thermal", d.getListView().getAdapter().getItem(1).toString());
            // Three rows: "NO" plus the two zones.
            assertEquals(3, d.getListView().getAdapter().getCount());
            d.getListView().performItemClick(null, 2, 2);
            shadowOf(Looper.getMainLooper()).idle();
            // Row 2 (gpu-thermal, zone 1) stores "2", so the stored value follows the row
            // position, with 0 for "NO", rather than the zone number.
            assertEquals("2", prefs.getString(key, null));
        }

        // Without the pro package the colours are locked; show_pmic is hidden.
        assertFalse(f.findPreference("background_color").isEnabled());
        assertFalse(f.findPreference("text_color").isEnabled());
        assertEquals(-1, row(s, "show_pmic"));

        // Up in the action bar closes the screen.
        shadowOf(s).clickMenuItem(android.R.id.home);
        assertTrue(s.isFinishing());
        // Tears the service down so the work it started does not outlive the test.
        service.onDestroy();
    }
}
