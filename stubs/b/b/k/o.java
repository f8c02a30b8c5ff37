package b.b.k;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import b.k.d.r;

/**
 * Stand-in for AndroidX's AppCompatActivity under its short name: extends appcompat's
 * AppCompatActivity. k() the fragment manager, r() the action bar or null, v() the Up action,
 * a(Toolbar) sets the support action bar.
 */
public class o extends AppCompatActivity {

    /** The support fragment manager, wrapped. */
    public r k() {
        return new r(getSupportFragmentManager());
    }

    /** The support action bar, wrapped, or null when the activity has none. */
    public a_2 r() {
        ActionBar bar = getSupportActionBar();
        return bar == null ? null : new a_2(bar);
    }

    /** Up: appcompat's default (the parent activity); subclasses override it. */
    public boolean v() {
        return super.onSupportNavigateUp();
    }

    @Override
    public boolean onSupportNavigateUp() {
        return v();
    }

    /** Uses the toolbar as the action bar. */
    public void a(Toolbar toolbar) {
        setSupportActionBar(toolbar);
    }
}
