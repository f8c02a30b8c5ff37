package e.a;

import ru.cylenex.devinfooverlay.R;

/** Stand-in for the AmbilWarna library's R.layout under its short name: the app's own layouts. */
public class c_2 {
    public static final int ambilwarna_pref_widget = R.layout.ambilwarna_pref_widget;
}
