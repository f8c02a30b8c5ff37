package c.b.a.a.z;

import android.animation.TimeInterpolator;
import android.content.res.ColorStateList;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.animation.LinearInterpolator;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

/**
 * Stand-in for Material's floating-action-button implementation under its short name: the base
 * that c.b.a.a.z.g extends, with the fields and methods it reads, overrides and calls.
 */
public class d_2 {
    /** Interpolator of the elevation animations. */
    public static final TimeInterpolator E = new LinearInterpolator();
    /** View states of the elevation animations: pressed, hovered and focused, focused, hovered,
     * enabled, any. */
    public static final int[] F = {android.R.attr.state_pressed, android.R.attr.state_enabled};
    public static final int[] G = {android.R.attr.state_hovered, android.R.attr.state_focused,
            android.R.attr.state_enabled};
    public static final int[] H = {android.R.attr.state_focused, android.R.attr.state_enabled};
    public static final int[] I = {android.R.attr.state_hovered, android.R.attr.state_enabled};
    public static final int[] J = {android.R.attr.state_enabled};
    public static final int[] K = {};

    /** The button. */
    public final FloatingActionButton x;
    /** Its shadow delegate. */
    public final c.b.a.a.e0.b_2 y;
    /** The ripple drawable, or null. */
    public Drawable c_4;
    /** Elevation, focused/hovered translation Z and pressed translation Z. */
    public float g;
    public float h;
    public float i;
    /** Minimum touch target size in pixels. */
    public int j;

    public d_2(FloatingActionButton view, c.b.a.a.e0.b_2 shadowViewDelegate) {
        this.x = view;
        this.y = shadowViewDelegate;
    }

    /** The elevation. */
    public float a() {
        return g;
    }

    /** Applies elevation and translations; the base keeps them for a(int[]). */
    public void a(float elevation, float focusedTranslationZ, float pressedTranslationZ) {
        g = elevation;
        h = focusedTranslationZ;
        i = pressedTranslationZ;
    }

    /** Tints the ripple drawable with the colour. */
    public void a(ColorStateList rippleColor) {
        if (c_4 != null) {
            c_4.setTintList(c.b.a.a.d0.b_2.a(rippleColor));
        }
    }

    /** Whether the button needs padding: when it is smaller than the touch target. */
    public boolean i() {
        return !k();
    }

    /** Called when the drawable state changes; nothing to do here. */
    public void d() {
    }

    /** Whether the shadow must be drawn by a compat drawable. */
    public boolean h() {
        return true;
    }

    /** The padding around the button: none in the base. */
    public void a(Rect rect) {
        rect.set(0, 0, 0, 0);
    }

    /** Follows the view's drawable state; nothing to do in the base. */
    public void a(int[] state) {
    }

    /** Called when the view is attached; nothing to do in the base. */
    public void l() {
    }

    /** Called after the padding may have changed; nothing to do in the base. */
    public void e() {
    }

    /** Whether the button is at least the touch target size. */
    public boolean k() {
        return x.getSizeDimension() >= j;
    }

    /** Applies the padding from a(Rect) to the button. */
    public void m() {
        Rect padding = new Rect();
        a(padding);
        x.setPadding(padding.left, padding.top, padding.right, padding.bottom);
    }
}
