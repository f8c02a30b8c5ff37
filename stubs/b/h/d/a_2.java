package b.h.d;

import android.app.Activity;
import android.view.View;

import androidx.core.app.ActivityCompat;

/** Stand-in for AndroidX core's ActivityCompat under its short name, handing on to the real one. */
public class a_2 {
    /** Asks the user for the permissions; the answer comes to onRequestPermissionsResult. */
    public static void a(Activity activity, String[] permissions, int requestCode) {
        ActivityCompat.requestPermissions(activity, permissions, requestCode);
    }

    /** The activity's view with that id; throws IllegalArgumentException when there is none. */
    public static <T extends View> T a(Activity activity, int id) {
        return ActivityCompat.requireViewById(activity, id);
    }
}
