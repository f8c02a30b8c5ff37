package e.a;

import ru.cylenex.devinfooverlay.R;

/** Stand-in for the AmbilWarna library's R.styleable under its short name: the app's own. */
public class d_2 {
    public static final int[] AmbilWarnaPreference = R.styleable.AmbilWarnaPreference;
    public static final int AmbilWarnaPreference_supportsAlpha =
            R.styleable.AmbilWarnaPreference_supportsAlpha;
}
