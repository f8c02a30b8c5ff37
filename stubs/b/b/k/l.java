package b.b.k;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;

import androidx.appcompat.app.AlertController;

/**
 * Stand-in for AndroidX's AlertDialog under its short name; only its Builder (a_2) is used. The
 * dialog is built with the framework's android.app.AlertDialog.Builder, as appcompat's AlertDialog
 * needs the AlertController that our stand-in of that name hides.
 */
public class l {

    /** The builder: callers fill the params in field a, then a() creates the dialog. */
    public static class a_2 {
        public final AlertController.b_2 a;

        public a_2(Context context) {
            a = new AlertController.b_2(context);
        }

        /** Creates the dialog from the params. */
        public Dialog a() {
            AlertDialog.Builder builder = new AlertDialog.Builder(a.a)
                    .setTitle(a.f)
                    .setPositiveButton(a.i, a.k)
                    .setNegativeButton(a.l, a.n)
                    .setNeutralButton(a.o, a.q);
            if (a.z != null) {
                builder.setView(a.z);
            } else if (a.y != 0) {
                builder.setView(a.y);
            }
            return builder.create();
        }
    }
}
