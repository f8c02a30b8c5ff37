package b.k.d;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

/**
 * Stand-in for AndroidX's DialogFragment under its short name: extends appcompat's DialogFragment.
 * a(Context) is its onAttach, l(Bundle) its onCreateDialog; n(), I(), g(), H0() give the context,
 * resources, activity and required activity; a(manager, tag) shows it.
 */
public class l extends DialogFragment {

    @Override
    public void onAttach(Context context) {
        a(context);
    }

    /** Attach step; subclasses that override it call super.a(context). */
    public void a(Context context) {
        super.onAttach(context);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return l(savedInstanceState);
    }

    /** Creates the dialog shown by this fragment. */
    public Dialog l(Bundle savedInstanceState) {
        return super.onCreateDialog(savedInstanceState);
    }

    public Context n() {
        return getContext();
    }

    public Resources I() {
        return getResources();
    }

    public FragmentActivity g() {
        return getActivity();
    }

    public FragmentActivity H0() {
        return requireActivity();
    }

    /** Shows the dialog through that fragment manager under that tag. */
    public void a(r manager, String tag) {
        show(manager.fm, tag);
    }
}
