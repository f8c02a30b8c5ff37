package e.a;

import ru.cylenex.devinfooverlay.R;

/** Stand-in for the AmbilWarna library's R.id under its short name: the app's own ids. */
public class b_2 {
    public static final int ambilwarna_pref_widget_box = R.id.ambilwarna_pref_widget_box;
}
