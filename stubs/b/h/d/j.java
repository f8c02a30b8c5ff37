package b.h.d;

import android.app.Notification;
import android.os.Bundle;
import android.util.SparseArray;

import androidx.core.graphics.drawable.IconCompat;

import java.util.List;

/** Stand-in for AndroidX core's notification action helpers under their short name. */
public class j {
    /** Adds the action to the platform builder the old way and returns its extras. */
    public static Bundle a(Notification.Builder builder, e_2 action) {
        IconCompat icon = action.a();
        builder.addAction(icon != null ? icon.getResId() : 0, action.j, action.k);
        return extras(action);
    }

    /** The action as a bundle. */
    public static Bundle a(e_2 action) {
        IconCompat icon = action.a();
        Bundle bundle = new Bundle();
        bundle.putInt("icon", icon != null ? icon.getResId() : 0);
        bundle.putCharSequence("title", action.j);
        bundle.putParcelable("actionIntent", action.k);
        bundle.putBundle("extras", extras(action));
        return bundle;
    }

    /** The bundles by their index in the list, nulls left out; null when none is left. */
    public static SparseArray<Bundle> a(List<Bundle> bundles) {
        SparseArray<Bundle> array = new SparseArray<>();
        for (int idx = 0; idx < bundles.size(); idx++) {
            if (bundles.get(idx) != null) {
                array.put(idx, bundles.get(idx));
            }
        }
        return array.size() > 0 ? array : null;
    }

    private static Bundle extras(e_2 action) {
        Bundle extras = action.a != null ? new Bundle(action.a) : new Bundle();
        extras.putBoolean("android.support.allowGeneratedReplies", action.e);
        extras.putInt("android.support.action.semanticAction", action.g);
        extras.putBoolean("android.support.action.showsUserInterface", action.f);
        return extras;
    }
}
