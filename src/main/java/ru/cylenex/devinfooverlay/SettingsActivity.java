/*
 * Settings screen that hosts a PreferenceFragmentCompat loaded from root_preferences. The fragment
 * fills the CPU and GPU temperature sensor lists at runtime from OutputOptions, with a leading
 * "NO" / "-100" choice. It also disables the colour settings when the other package is missing,
 * shows the chosen text scale label as its summary and hides show_pmic. Values are saved to the
 * default shared preferences, which is how MainActivity's listener sees them.
 */
package ru.cylenex.devinfooverlay;

import android.os.Bundle;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentTransaction;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import device.info.output.OutputOptions;

import java.util.concurrent.CopyOnWriteArrayList;

public class SettingsActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings_activity);

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.add(R.id.settings, new SettingsFragment());
        ft.commit();

        ActionBar actionBar = getSupportActionBar();

        // The action bar is null under a theme without one, so the up arrow is set only when one
        // exists.
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up closes the screen instead of going to a parent activity, returning to whichever
        // screen opened it.
        finish();
        return true;
    }

    public static class SettingsFragment extends PreferenceFragmentCompat {
        @Override
        public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
            setPreferencesFromResource(R.xml.root_preferences, rootKey);

            // The two lists are built in the same order, so label i always pairs with value i; the
            // "NO" label at index 0 pairs with "-100".
            CopyOnWriteArrayList<CharSequence> entries = new CopyOnWriteArrayList<>();
            CopyOnWriteArrayList<CharSequence> entryValues = new CopyOnWriteArrayList<>();
            CharSequence[] entriesArray;
            CharSequence[] entryValuesArray;

            entries.add("NO");
            entryValues.add("-100");
            entries.addAll(OutputOptions.labels);
            entryValues.addAll(OutputOptions.values);

            // ListPreference takes arrays, so the lists are copied into arrays sized exactly to
            // their contents.
            entriesArray = entries.toArray(new CharSequence[entries.size()]);
            entryValuesArray = entryValues.toArray(new CharSequence[entryValues.size()]);

            // Neither sensor lookup is null-checked, so root_preferences must define both keys or
            // the screen throws here.
            ListPreference cpu_temp_sensor = findPreference("cpu_temp_sensor");
            cpu_temp_sensor.setEntries(entriesArray);
            cpu_temp_sensor.setEntryValues(entryValuesArray);

            ListPreference gpu_temp_sensor = findPreference("gpu_temp_sensor");
            gpu_temp_sensor.setEntries(entriesArray);
            gpu_temp_sensor.setEntryValues(entryValuesArray);

            // The colour settings stay visible but cannot be changed. The null checks let the
            // layout leave either key out.
            if (!DeviceInfoApplication.instance.isProInstalled()) {
                Preference background_color = findPreference("background_color");
                Preference text_color = findPreference("text_color");
                if (background_color != null) {
                    background_color.setEnabled(false);
                }
                if (text_color != null) {
                    text_color.setEnabled(false);
                }
            }

            final ListPreference text_scale = findPreference("text_scale");
            text_scale.setSummaryProvider(new Preference.SummaryProvider<ListPreference>() {
                @Override
                public CharSequence provideSummary(ListPreference preference) {
                    // getEntry gives the label that matches the stored value, or null when the
                    // value is not one of the entries, which leaves the summary blank.
                    return text_scale.getEntry();
                }
            });

            Preference show_pmic = findPreference("show_pmic");
            if (show_pmic != null) {
                show_pmic.setVisible(false);
            }
        }
    }
}
