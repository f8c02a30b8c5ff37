/*
 * Robolectric tests that click MainActivity's create button and fill in the dialog that appears.
 * open clicks the button, runs pending main-looper work and takes the latest dialog. The other
 * helpers set spinners and text fields, list the output choices and press the positive button.
 * Each test then checks the cw_* entries in default shared preferences, the application's widget
 * list and the main screen's buttons.
 */
package app.overlay.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.PreferenceManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;

import java.util.ArrayList;
import java.util.List;

import ru.cylenex.devinfooverlay.DeviceInfoApplication;
import ru.cylenex.devinfooverlay.MainActivity;
import ru.cylenex.devinfooverlay.R;

/** The create dialog from the main screen, and the rules of its save path. */
@RunWith(RobolectricTestRunner.class)
public class CreateWidgetDialogTest {
    /**
     * All three are rebuilt before each test by setUp.
     */
    DeviceInfoApplication app;
    SharedPreferences prefs;
    MainActivity main;

    @Before
    public void setUp() {
        app = (DeviceInfoApplication) RuntimeEnvironment.getApplication();
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
        // Overlay permission is reported as granted before MainActivity is built.
        ShadowSettings.setCanDrawOverlays(true);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    AlertDialog open() {
        main.findViewById(R.id.createWidgetButton).performClick();
        // The click posts work to the main looper, so it must run before getLatestDialog can see
        // the dialog.
        idle();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void select(AlertDialog d, int id, int pos) {
        ((Spinner) d.findViewById(id)).setSelection(pos);
        // Runs the posted selection callbacks so the dependent views and output lists are updated
        // before the test reads them.
        idle();
    }

    static List<String> outputs(AlertDialog d) {
        Spinner s = d.findViewById(R.id.outputSpinner);
        List<String> l = new ArrayList<>();
        // Labels come back in adapter order, so indexOf gives the spinner position of a named
        // output.
        for (int i = 0; i < s.getAdapter().getCount(); i++) l.add((String) s.getAdapter().getItem(i));
        return l;
    }

    static void text(AlertDialog d, int id, String s) {
        ((EditText) d.findViewById(id)).setText(s);
    }

    static void ok(AlertDialog d) {
        // Idling lets the save's posted work reach preferences and the main screen before the
        // asserts.
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    @Test
    public void createButtonSavesACommandWidgetAndTheButtonsFollow() {
        AlertDialog d = open();
        // A new widget's dialog hides the neutral button.
        assertEquals(View.GONE, d.getButton(AlertDialog.BUTTON_NEUTRAL).getVisibility());
        text(d, R.id.nameEditText, "Up");
        text(d, R.id.commandEditText, "uptime");
        text(d, R.id.prefixEditText, "u:");
        text(d, R.id.postfixEditText, "s");
        select(d, R.id.outputSpinner, outputs(d).indexOf("Overlay"));
        ((CheckBox) d.findViewById(R.id.rootCheckBox)).setChecked(true);
        ((CheckBox) d.findViewById(R.id.breakLineCheckBox)).setChecked(true);
        ok(d);

        // The first entry is saved under suffix 0. Overlay is stored as output 1, its position in
        // this type's list of None, Overlay, Status bar.
        assertEquals(1, prefs.getInt("cw_list_size", 0));
        assertEquals("Up", prefs.getString("cw_name0", null));
        assertEquals(0, prefs.getInt("cw_type0", -1));
        assertEquals("uptime", prefs.getString("cw_input0", null));
        assertEquals(1, prefs.getInt("cw_output0", -1));
        assertEquals("u:", prefs.getString("cw_prefix0", null));
        assertEquals("s", prefs.getString("cw_postfix0", null));
        assertTrue(prefs.getBoolean("cw_root0", false));
        assertTrue(prefs.getBoolean("cw_break0", false));
        assertEquals("uptime", app.getWidgets().get(0).input);
        // After this save, getCustomName reports the prefix text.
        assertEquals("u:", app.getCustomName());
        Button list = main.findViewById(R.id.openWidgetListButton);
        // The list button shows the number of saved widgets as its text.
        assertEquals("1", list.getText().toString());
        assertEquals(View.VISIBLE, list.getVisibility());
    }

    @Test
    public void newEntriesGoAtTheOldSizeWithXForAnEmptyNameUpToTheLimit() {
        // Each save goes at index cw_list_size, and a blank name is saved as "X".
        ok(open());
        ok(open());
        assertEquals(2, prefs.getInt("cw_list_size", 0));
        assertEquals("X", prefs.getString("cw_name1", null));
        assertEquals(View.VISIBLE, main.findViewById(R.id.createWidgetButton).getVisibility());
        ok(open());
        assertEquals(3, app.getWidgets().size());
        // After three entries the create button hides, so three is the limit.
        assertEquals(View.GONE, main.findViewById(R.id.createWidgetButton).getVisibility());
    }

    @Test
    public void typeSwitchesInputsAndOffersItsOutputs() {
        AlertDialog d = open();
        View cmd = d.findViewById(R.id.commandEditText);
        View in1 = d.findViewById(R.id.inputSpinner), in2 = d.findViewById(R.id.inputSpinner2);
        // Type 0, the default, shows the command field and offers three outputs.
        assertEquals(List.of("None", "Overlay", "Status bar"), outputs(d));
        select(d, R.id.typeSpinner, 1);
        assertEquals(View.VISIBLE, in1.getVisibility());
        assertEquals(View.GONE, cmd.getVisibility());
        assertEquals(List.of("None", "Overlay", "Temperature window", "Chart", "Status bar"), outputs(d));
        select(d, R.id.typeSpinner, 2);
        assertEquals(View.VISIBLE, in2.getVisibility());
        assertEquals(View.GONE, in1.getVisibility());
        assertEquals(List.of("None", "Overlay", "Chart", "Progress bar", "Status bar"), outputs(d));
        // For type 2 the chosen input narrows the outputs: input 3 offers only Progress bar, and
        // input 8 drops Chart and Progress bar.
        select(d, R.id.inputSpinner2, 3);
        assertEquals(List.of("None", "Progress bar"), outputs(d));
        select(d, R.id.inputSpinner2, 8);
        assertEquals(List.of("None", "Overlay", "Status bar"), outputs(d));
        select(d, R.id.typeSpinner, 0);
        assertEquals(View.VISIBLE, cmd.getVisibility());
        assertEquals(View.GONE, in2.getVisibility());
    }

    @Test
    public void proOffersAChartForBuiltInItem8() {
        // With the pro package present and onCreate run again, input 8 of type 2 regains Chart but
        // still lacks Progress bar.
        PackageInfo pro = new PackageInfo();
        pro.packageName = "com.example.deviceinfohw.pro";
        shadowOf(app.getPackageManager()).installPackage(pro);
        app.onCreate();
        AlertDialog d = open();
        select(d, R.id.typeSpinner, 2);
        select(d, R.id.inputSpinner2, 8);
        assertEquals(List.of("None", "Overlay", "Chart", "Status bar"), outputs(d));
    }

    @Test
    public void changedCustomTypesRaiseTheRevisionAndRestartTheOverlay() {
        ShadowApplication sa = shadowOf(app);
        // Clearing earlier service records makes the checks below see only this test's starts and
        // stops.
        sa.clearStartedServices();
        ok(open());
        // A first save of a default command widget neither sets the revision key nor stops a
        // service.
        assertFalse(prefs.contains("cw_recreate_widgets"));
        assertNull(sa.getNextStoppedService());

        AlertDialog d = open();
        select(d, R.id.typeSpinner, 2);
        select(d, R.id.outputSpinner, outputs(d).indexOf("Chart"));
        ok(d);
        // Type 2 starts on the input "Free RAM", stored as text. Chart sits at list position 2
        // here but is stored as 3, so the saved output is an id rather than a list position.
        assertEquals("Free RAM", prefs.getString("cw_input1", null));
        assertEquals(3, prefs.getInt("cw_output1", -1));
        // The revision counter goes from unset to 1, and the overlay service is stopped and
        // started again.
        assertEquals(1, prefs.getInt("cw_recreate_widgets", 0));
        assertNotNull(sa.getNextStoppedService());
        assertNotNull(sa.getNextStartedService());
    }
}
