package c.b.a.a.d0;

import android.content.res.ColorStateList;

/** Stand-in for Material's ripple helper under its short name. */
public class b_2 {
    /** The colour for a RippleDrawable: the given one, or transparent for null. */
    public static ColorStateList a(ColorStateList rippleColor) {
        return rippleColor != null ? rippleColor : ColorStateList.valueOf(0);
    }
}
