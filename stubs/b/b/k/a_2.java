package b.b.k;

import androidx.appcompat.app.ActionBar;

/** Stand-in for AndroidX's ActionBar under its short name: a wrapper over appcompat's ActionBar. */
public class a_2 {
    public final ActionBar bar;

    public a_2(ActionBar bar) {
        this.bar = bar;
    }

    /** Shows or hides the Up arrow. */
    public void c(boolean showHomeAsUp) {
        bar.setDisplayHomeAsUpEnabled(showHomeAsUp);
    }
}
