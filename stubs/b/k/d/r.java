package b.k.d;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

/**
 * Stand-in for AndroidX's fragment manager under its short name: a wrapper over appcompat's
 * FragmentManager. u is the primary navigation fragment at the time the wrapper is made.
 */
public class r {
    public final FragmentManager fm;
    public Fragment u;

    public r(FragmentManager fm) {
        this.fm = fm;
        this.u = fm.getPrimaryNavigationFragment();
    }

    /** Begins a transaction. */
    public k0 a() {
        return new k0(fm.beginTransaction());
    }

    /** The fragment with that id, or null. */
    public Fragment b(int id) {
        return fm.findFragmentById(id);
    }
}
