package b.p;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/** Stand-in for AndroidX's PreferenceManager under its short name: the default preferences. */
public class j {

    /** The app's default SharedPreferences (the framework's default file). */
    public static SharedPreferences a(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }
}
