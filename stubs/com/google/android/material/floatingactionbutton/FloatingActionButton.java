package com.google.android.material.floatingactionbutton;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageButton;

/**
 * Stand-in for Material's FloatingActionButton with the members c.b.a.a.z.g uses: a round image
 * button of the normal size (56dp).
 */
public class FloatingActionButton extends ImageButton {
    /** Whether the button draws its own compat shadow (pads for it). */
    public boolean l;

    public FloatingActionButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The button's size in pixels. */
    public int getSizeDimension() {
        return Math.round(56 * getResources().getDisplayMetrics().density);
    }

    /** The shadow delegate of a button; this$0 is the button. */
    public static class b_2 implements c.b.a.a.e0.b_2 {
        public final FloatingActionButton this$0;

        public b_2(FloatingActionButton button) {
            this$0 = button;
        }
    }
}
