/*
 * Checks the widget list screen against entries stored in SharedPreferences. Each entry lives
 * under indexed keys such as cw_name<i>, cw_input<i> and cw_output<i>, and cw_list_size holds the
 * count. setUp writes three entries, reloads the application and starts the activity. rows() reads
 * the names in screen order, tap() opens a row's edit dialog and press() clicks one of its
 * buttons. The tests then compare the list, the stored keys and the application's in-memory list.
 */
package ru.cylenex.devinfooverlay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import app.overlay.service.WidgetEntry;

/** The widget list, its edit and remove paths. */
@RunWith(RobolectricTestRunner.class)
public class WidgetActivity2Test {
    DeviceInfoApplication app;
    SharedPreferences prefs;
    WidgetActivity2 activity;
    RecyclerView list;

    @Before
    public void setUp() {
        app = (DeviceInfoApplication) RuntimeEnvironment.getApplication();
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
        SharedPreferences.Editor e = prefs.edit();
        new WidgetEntry("A", 0, "uptime", 1, "", "", false, false).save(e, 0);
        // As the first test shows, the 2 returns as type spinner position 2 and the 3 as output
        // "Chart", stored in cw_output1.
        new WidgetEntry("B", 2, "CPU load", 3, "", "", false, false).save(e, 1);
        new WidgetEntry("C", 0, "date", 5, "", "", false, false).save(e, 2);
        // save() writes the entry's own keys at the given index; the count is stored separately.
        e.putInt("cw_list_size", 3).commit();
        // Robolectric created the application before these keys existed, so onCreate is run again
        // to make it load the three entries.
        app.onCreate();
        activity = Robolectric.buildActivity(WidgetActivity2.class).setup().get();
        idle();
        // The list is the parent of a laid-out row.
        list = (RecyclerView) activity.findViewById(R.id.nav_host_fragment_content_widget2)
                .getRootView().findViewById(R.id.itemName).getParent().getParent();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    String rows() {
        idle();
        // measure(0, 0) is an UNSPECIFIED spec; the fixed 1000x2000 layout makes the RecyclerView
        // attach a child view for every row, in screen order.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++)
            s.append(((TextView) list.getChildAt(i).findViewById(R.id.itemName)).getText());
        return s.toString();
    }

    AlertDialog tap(int row) {
        // The row argument is a child index of the laid-out list, which matches the entry index
        // while all rows fit.
        list.getChildAt(row).performClick();
        idle();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    static void press(AlertDialog d, int which) {
        d.getButton(which).performClick();
        idle();
    }

    @Test
    public void listShowsTheWidgetsAndATapEditsOne() {
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        assertEquals("Widgets", toolbar.getTitle().toString());
        assertEquals("ABC", rows());

        AlertDialog d = tap(1);
        assertEquals("B", ((EditText) d.findViewById(R.id.nameEditText)).getText().toString());
        assertEquals(2, ((Spinner) d.findViewById(R.id.typeSpinner)).getSelectedItemPosition());
        assertEquals("Chart", ((Spinner) d.findViewById(R.id.outputSpinner)).getSelectedItem());
        ((EditText) d.findViewById(R.id.nameEditText)).setText("B2");
        press(d, AlertDialog.BUTTON_POSITIVE);

        // The edit replaces index 1 in place, so the order stays A, B2, C.
        assertEquals("AB2C", rows());
        assertEquals(3, prefs.getInt("cw_list_size", 0));
        assertEquals("B2", prefs.getString("cw_name1", null));
        assertEquals("CPU load", prefs.getString("cw_input1", null));
        assertEquals(3, prefs.getInt("cw_output1", -1));
        // A plain rename does not ask for the widgets to be recreated.
        assertFalse(prefs.contains("cw_recreate_widgets"));
    }

    @Test
    public void removeAMiddleEntryShiftsTheRestAndRemoveTheLastShrinksTheSize() {
        // The neutral button removes the entry; C moves from index 2 down to index 1.
        press(tap(1), AlertDialog.BUTTON_NEUTRAL);
        assertEquals("AC", rows());
        assertEquals(2, prefs.getInt("cw_list_size", 0));
        assertEquals("C", prefs.getString("cw_name1", null));

        // Now index 1 is the last entry, so removing it only shrinks the count from 2 to 1.
        press(tap(1), AlertDialog.BUTTON_NEUTRAL);
        assertEquals("A", rows());
        assertEquals(1, prefs.getInt("cw_list_size", 0));
        assertEquals(1, app.getWidgets().size());
        // Reloading from preferences gives the same single entry, so the stored keys agree with
        // the in-memory list after both removals.
        app.onCreate();
        assertEquals("A", app.getWidgets().get(0).getName());
        assertEquals(1, app.getWidgets().size());
    }
}
