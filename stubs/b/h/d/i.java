package b.h.d;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;

/** Stand-in for AndroidX core's notification people helpers under their short name. */
public class i {
    /** The people as URIs ("name:" plus the name for one without a URI), or null for null. */
    public static List<String> a(List<k> people) {
        if (people == null) {
            return null;
        }
        List<String> uris = new ArrayList<>();
        for (k person : people) {
            if (person.uri != null) {
                uris.add(person.uri);
            } else if (person.name != null) {
                uris.add("name:" + person.name);
            }
        }
        return uris;
    }

    /** Both lists joined without repeats, first's order first; one list if the other is null. */
    public static List<String> a(List<String> first, List<String> second) {
        if (first == null) {
            return second;
        }
        if (second == null) {
            return first;
        }
        LinkedHashSet<String> all = new LinkedHashSet<>(first);
        all.addAll(second);
        return new ArrayList<>(all);
    }
}
