/*
 * Exercises the plus and minus buttons of the transparency SpinBoxPreference. Real touch sequences
 * are sent while Robolectric's main-looper clock is advanced by a chosen time. The 2000dp-tall
 * screen lets the preference list lay out the transparency row without scrolling, so its view
 * holder exists. A tap adds 1 (50 to 51) and a long press adds 10 in all (51 to 61). On a
 * standalone row that is never rebound, a long press on minus gives 61 - 10 = 51.
 */
package ru.cylenex.sharedui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.os.Looper;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceGroupAdapter;
import androidx.preference.PreferenceManager;
import androidx.preference.PreferenceViewHolder;
import androidx.recyclerview.widget.RecyclerView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import ru.cylenex.devinfooverlay.R;
import ru.cylenex.devinfooverlay.SettingsActivity;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class SpinBoxPreferenceTest {

    public void press(View button, long millis) {
        long t = SystemClock.uptimeMillis();
        // A DOWN event at (1, 1) inside the button with no meta state; the event time and down
        // time are the same instant.
        button.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        // idleFor advances the looper clock, so a long-press callback posted with a delay fires
        // only when millis passes the timeout.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        // The time is read again so the UP event comes after the held interval.
        t = SystemClock.uptimeMillis();
        button.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 1, 1, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The transparency row as the list shows it now (a change rebinds the row). */
    public View row(SettingsActivity s) {
        // Each value change rebinds the row, so the view is looked up fresh each time instead of
        // keeping an old reference.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = fragment(s).getListView();
        return list.findViewHolderForAdapterPosition(((PreferenceGroupAdapter) list.getAdapter())
                .getPreferenceAdapterPosition("transparency")).itemView;
    }

    public PreferenceFragmentCompat fragment(SettingsActivity s) {
        return (PreferenceFragmentCompat) s.getSupportFragmentManager().findFragmentById(R.id.settings);
    }

    public String shown(SettingsActivity s) {
        return ((TextView) row(s).findViewById(R.id.editText)).getText().toString();
    }

    @Test
    public void plusAddsOneAndALongPressAddsLongStep() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        prefs.edit().putInt("transparency", 50).commit();
        SettingsActivity s = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        assertEquals("50", shown(s));

        // 10 ms is well under the long-press timeout, so this is a plain tap.
        press(row(s).findViewById(R.id.plusButton), 10);
        assertEquals(51, prefs.getInt("transparency", 0));
        assertEquals("51", shown(s));

        // A real long press: down, held past the timeout, up.
        press(row(s).findViewById(R.id.plusButton), ViewConfiguration.getLongPressTimeout() + 200);
        assertEquals(61, prefs.getInt("transparency", 0));
        assertEquals("61", shown(s));

        // On a row that is not rebound meanwhile, the release after a long press adds nothing.
        View standalone = LayoutInflater.from(s).inflate(R.layout.spinbox_layout, null);
        // Attaching the view to the window lets it receive touch events; it is outside the list,
        // so nothing rebinds it.
        s.addContentView(standalone, new ViewGroup.LayoutParams(200, 60));
        SpinBoxPreference pref = fragment(s).findPreference("transparency");
        // Binds the preference to the standalone view so its buttons drive the same "transparency"
        // value.
        pref.onBindViewHolder(PreferenceViewHolder.createInstanceForTests(standalone));
        press(standalone.findViewById(R.id.minusButton), ViewConfiguration.getLongPressTimeout() + 200);
        assertEquals(51, prefs.getInt("transparency", 0));
    }
}
