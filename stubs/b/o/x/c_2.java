package b.o.x;

import java.util.Set;

/**
 * Stand-in for AndroidX Navigation UI's app-bar configuration under its short name: the ids of
 * the top-level destinations, which show no Up. The three further options are left null by the
 * caller and are not used.
 */
public class c_2 {
    public final Set<Integer> topLevelIds;

    public c_2(Set<Integer> topLevelIds, Object x, Object y, Object z) {
        this.topLevelIds = topLevelIds;
    }
}
