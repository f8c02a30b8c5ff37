package b.k.d;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

/** Stand-in for AndroidX's fragment transaction under its short name, over appcompat's. */
public class k0 {
    public final FragmentTransaction transaction;

    public k0(FragmentTransaction transaction) {
        this.transaction = transaction;
    }

    /** Adds a fragment to the container with that id. */
    public k0 a(int containerId, Fragment fragment) {
        transaction.add(containerId, fragment);
        return this;
    }

    /** Commits. */
    public int a() {
        return transaction.commit();
    }
}
