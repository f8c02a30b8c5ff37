package b.h.e;

import android.content.Context;
import android.content.Intent;

import androidx.core.content.ContextCompat;

/** Stand-in for AndroidX core's ContextCompat under its short name, handing on to the real one. */
public class a_2 {
    /** Starts the service as a foreground service (startService before API 26). */
    public static void a(Context context, Intent intent) {
        ContextCompat.startForegroundService(context, intent);
    }

    /** Whether this process holds the permission: PERMISSION_GRANTED or PERMISSION_DENIED. */
    public static int a(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission);
    }
}
