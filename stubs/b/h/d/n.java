package b.h.d;

import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;

/** Stand-in for AndroidX core's TaskStackBuilder under its short name: a list of intents. */
public class n {
    public final ArrayList<Intent> b_4 = new ArrayList<>();
    public final Context c;

    public n(Context context) {
        this.c = context;
    }

    /** Adds the intent at the end of the stack. */
    public n a(Intent intent) {
        b_4.add(intent);
        return this;
    }
}
