package b.h.d;

/**
 * Stand-in for AndroidX core's NotificationCompat.Style under its short name: the big content
 * title and the summary text, which the notification's builder reads.
 */
public class h {
    /** Big content title, or null. */
    public CharSequence b;
    /** Summary text, shown when d is set. */
    public CharSequence c;
    public boolean d;

    /** Called once the notification is built; this plain style has nothing left to do. */
    public void a() {
    }
}
