package b.o;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for AndroidX Navigation's graph under its short name: a destination holding child
 * destinations and the id of the one to start at.
 */
public class k extends j {
    /** Id of the start destination (app:startDestination). */
    public int k;
    public final List<j> children = new ArrayList<>();

    /** The child destination with that id, or null. */
    public j a(int id) {
        for (j child : children) {
            if (child.d == id) {
                return child;
            }
        }
        return null;
    }
}
