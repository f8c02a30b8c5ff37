package b.o;

/**
 * Stand-in for AndroidX Navigation's destination under its short name: one screen of a navigation
 * graph, read from a graph XML element.
 */
public class j {
    /** The destination's id (android:id). */
    public int d;
    /** The fragment class shown for it (android:name), or null. */
    public String className;
    /** The title shown while it is current (android:label), or null. */
    public CharSequence label;
}
