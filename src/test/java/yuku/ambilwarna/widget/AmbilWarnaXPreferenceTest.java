/*
 * Checks the background colour row when the pro package is installed. The test installs the
 * package, reruns the application's onCreate and stores an opaque colour 0xFF112233. It then opens
 * SettingsActivity and reads the row and the picker dialog the row opens. The 2000dp-tall screen
 * lets the list lay the row out without scrolling, so its view holder exists.
 */
package yuku.ambilwarna.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.pm.PackageInfo;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;

import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceGroupAdapter;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import ru.cylenex.devinfooverlay.DeviceInfoApplication;
import ru.cylenex.devinfooverlay.R;
import ru.cylenex.devinfooverlay.SettingsActivity;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class AmbilWarnaXPreferenceTest {

    @Test
    public void withProTheColourRowShowsTheStoredColourAndOpensThePicker() {
        DeviceInfoApplication app = (DeviceInfoApplication) RuntimeEnvironment.getApplication();
        PackageInfo pro = new PackageInfo();
        pro.packageName = "com.example.deviceinfohw.pro";
        // Robolectric's package manager reports this package as installed from now on.
        shadowOf(app.getPackageManager()).installPackage(pro);
        // The application was created before the install, so onCreate runs again to see the
        // package.
        app.onCreate();
        PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("background_color", 0xFF112233).commit();

        SettingsActivity s = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = ((PreferenceFragmentCompat) s.getSupportFragmentManager()
                .findFragmentById(R.id.settings)).getListView();
        View row = list.findViewHolderForAdapterPosition(((PreferenceGroupAdapter) list.getAdapter())
                .getPreferenceAdapterPosition("background_color")).itemView;
        // With the package present the row is enabled, unlike the locked colour rows in
        // SettingsActivityTest.
        assertTrue(row.isEnabled());
        View box = row.findViewById(R.id.ambilwarna_pref_widget_box);
        // The row's colour box is painted with the stored ARGB value unchanged.
        assertEquals(0xFF112233, ((ColorDrawable) box.getBackground()).getColor());

        // Clicking the row opens the colour picker dialog; the idle lets it show.
        row.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog picker = ShadowDialog.getLatestDialog();
        assertTrue(picker.isShowing());
        // It starts from the stored colour, with no alpha slider.
        assertEquals(0xFF112233,
                ((ColorDrawable) picker.findViewById(R.id.ambilwarna_oldColor).getBackground()).getColor());
        assertEquals(View.GONE, picker.findViewById(R.id.ambilwarna_alphaCheckered).getVisibility());
    }
}
