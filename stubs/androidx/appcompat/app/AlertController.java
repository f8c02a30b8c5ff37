package androidx.appcompat.app;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

/**
 * Stand-in for AndroidX's AlertController, only for its params holder b_2 (AlertParams under its
 * short name), read by b.b.k.l.a_2. It hides appcompat's own AlertController, so appcompat's
 * AlertDialog is not usable in this build.
 */
public class AlertController {

    /** The dialog's params, as b.b.k.l.a_2 reads them. */
    public static class b_2 {
        /** The context the dialog is built in. */
        public final Context a;
        /** Title. */
        public CharSequence f;
        /** Positive button text and listener. */
        public CharSequence i;
        public DialogInterface.OnClickListener k;
        /** Negative button text and listener. */
        public CharSequence l;
        public DialogInterface.OnClickListener n;
        /** Neutral button text and listener. */
        public CharSequence o;
        public DialogInterface.OnClickListener q;
        /** Layout resource of the custom view, used when z is null (0: none). */
        public int y;
        /** Custom view. */
        public View z;
        /**
         * Whether the caller chose its own spacing around the custom view; the framework builder
         * has no public setter for that spacing, so the dialog always uses its own.
         */
        public boolean E;

        public b_2(Context context) {
            a = context;
        }
    }
}
