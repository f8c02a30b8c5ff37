package b.h.d;

import java.util.ArrayList;

/** Stand-in for AndroidX core's NotificationCompat.InboxStyle under its short name. */
public class g extends h {
    /** The lines, in order. */
    public final ArrayList<CharSequence> e = new ArrayList<>();
}
