package androidx.navigation;

import android.os.Bundle;

import b.o.e_2;
import b.o.j;
import b.o.k;
import b.o.x.a_2;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for AndroidX Navigation's NavController: the graph, the back stack and the listeners
 * told of each destination change. NavHostFragment shows the fragments.
 */
public class NavController {
    /** The graph, or null until one is set. */
    public k d;
    /** The back stack, the current entry last. */
    public final ArrayDeque<e_2> h = new ArrayDeque<>();
    public final List<a_2> l = new ArrayList<>();

    /** Records an entry for the destination and tells every listener. */
    public void navigate(j destination, Bundle arguments) {
        h.addLast(new e_2(destination, arguments));
        for (a_2 listener : new ArrayList<>(l)) {
            listener.a(this, destination, arguments);
        }
    }
}
