package b.o;

import android.os.Bundle;

/** Stand-in for AndroidX Navigation's back-stack entry under its short name. */
public class e_2 {
    /** The destination. */
    public final j b_4;
    /** Its arguments, or null. */
    public final Bundle c;

    public e_2(j destination, Bundle arguments) {
        this.b_4 = destination;
        this.c = arguments;
    }
}
