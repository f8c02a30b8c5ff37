package b.h.d;

import android.app.PendingIntent;
import android.os.Bundle;

import androidx.core.graphics.drawable.IconCompat;

/** Stand-in for AndroidX core's NotificationCompat.Action under its short name: a plain holder. */
public class e_2 {
    /** Extras, or null. */
    public Bundle a;
    /** Remote inputs, or null. */
    public l[] c;
    /** Allows generated replies. */
    public boolean e = true;
    /** Shows a user interface when tapped. */
    public boolean f = true;
    /** Semantic action (0 = none). */
    public int g;
    /** Contextual. */
    public boolean h;
    public CharSequence j;
    public PendingIntent k;
    private final IconCompat icon;

    public e_2(IconCompat icon, CharSequence title, PendingIntent intent) {
        this.icon = icon;
        this.j = title;
        this.k = intent;
    }

    /** The icon, or null. */
    public IconCompat a() {
        return icon;
    }
}
