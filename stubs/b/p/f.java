package b.p;

import android.os.Bundle;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.preference.Preference;

/**
 * Stand-in for AndroidX's PreferenceFragmentCompat under its short name: an appcompat Fragment
 * showing a preference list. The framework's PreferenceManager can only be had publicly from a
 * framework PreferenceFragment, so this fragment adds one, without a view container, to the
 * activity's framework fragment manager and uses it to inflate the XML, find preferences and
 * persist them; its own view is a ListView bound to that screen. a(Bundle, String) is called on
 * create; a(int, String) loads the XML; a(CharSequence) finds a preference.
 */
public class f extends Fragment {
    private PreferenceFragment holder;

    /** The framework fragment that owns the PreferenceManager; public so it can be restored. */
    public static class Holder extends PreferenceFragment {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        android.app.FragmentManager fm = requireActivity().getFragmentManager();
        String tag = "b.p.f:" + getId();
        holder = (PreferenceFragment) fm.findFragmentByTag(tag);
        if (holder == null) {
            holder = new Holder();
            fm.beginTransaction().add(holder, tag).commitNow();
        }
        a(savedInstanceState, null);
    }

    /** Called on create to load the preferences; subclasses override it. */
    public void a(Bundle savedInstanceState, String rootKey) {
    }

    /** Loads the preference XML (rootKey: no caller passes one other than null). */
    public void a(int preferencesResId, String rootKey) {
        holder.addPreferencesFromResource(preferencesResId);
    }

    /** The preference with that key, or null. */
    public Preference a(CharSequence key) {
        return (Preference) holder.findPreference(key);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ListView list = new ListView(inflater.getContext());
        PreferenceScreen screen = holder.getPreferenceScreen();
        if (screen != null) {
            screen.bind(list);
        }
        return list;
    }
}
