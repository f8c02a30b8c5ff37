package a.a.a.a;

import android.view.View;
import android.view.ViewParent;

import androidx.navigation.NavController;

import ru.cylenex.devinfooverlay.R;

/**
 * Stand-in for AndroidX Navigation's lookup under its short name: the NavController of the nearest
 * nav host at or above a view (NavHostFragment tags its root view with it).
 */
public class a_2 {
    /** The controller found from the view up through its parents, or null. */
    public static NavController b(View view) {
        View current = view;
        while (current != null) {
            Object tag = current.getTag(R.id.nav_controller_view_tag);
            if (tag instanceof NavController) {
                return (NavController) tag;
            }
            ViewParent parent = current.getParent();
            current = parent instanceof View ? (View) parent : null;
        }
        return null;
    }
}
