/*
 * Drives a floating button's shadow through elevation and Z-translation. a(float,float,float)
 * installs a StateListAnimator keyed on the state sets d_2.F through d_2.K. On API 21 exactly it
 * installs none, and a(int[]) sets elevation and translationZ by hand from the fields g, h and i
 * instead. Padding from a(Rect) and the ripple color from a(ColorStateList) fall back to the d_2
 * base class in some cases. a(float,float,float) ends by calling m() only when i() is true, while
 * e() calls m() unconditionally.
 */
package c.b.a.a.z;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.StateListAnimator;
import android.content.res.ColorStateList;
import android.graphics.Rect;
import android.graphics.drawable.RippleDrawable;
import android.os.Build;
import android.view.View;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;
import java.util.List;

public class g extends d_2 {

  public g(FloatingActionButton view, c.b.a.a.e0.b_2 shadowViewDelegate) {
    super(view, shadowViewDelegate);
  }

  @Override
  public float a() {
    // Returns x's current elevation as read from x, not a stored field.
    return x.getElevation();
  }

  /**
   * Builds one state's animator: elevation jumps to its target with zero duration while
   * translationZ animates alongside it over 100 ms, both using the shared interpolator d_2.E. Each
   * call returns a new set, so every state gets its own instance.
   */
  public final Animator a(float elevation, float translationZ) {
    final AnimatorSet set = new AnimatorSet();
    set.play(
            ObjectAnimator.ofFloat(x, "elevation", elevation).setDuration(0))
            .with(ObjectAnimator.ofFloat(x, View.TRANSLATION_Z, translationZ).setDuration(100));
    set.setInterpolator(d_2.E);
    return set;
  }

  @Override
  public void a(
          final float elevation, final float focusedTranslationZ, final float pressedTranslationZ) {
    // On API 21 exactly no StateListAnimator is installed; a(int[]) below sets elevation and
    // translationZ directly for that level.
    if (Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP) {
      x.refreshDrawableState();
    } else {
      StateListAnimator stateListAnimator = new StateListAnimator();
      // Elevation animators for the individual view states
      stateListAnimator.addState(
              d_2.F, a(elevation, pressedTranslationZ));
      stateListAnimator.addState(
              d_2.G, a(elevation, focusedTranslationZ));
      stateListAnimator.addState(
              d_2.H, a(elevation, focusedTranslationZ));
      stateListAnimator.addState(
              d_2.I, a(elevation, focusedTranslationZ));
      // Return to the base elevation without translation
      AnimatorSet animatorSet = new AnimatorSet();
      List<Animator> animatorList = new ArrayList<>();
      // The reset plays in sequence: elevation returns to the base value instantly, then
      // translationZ eases to 0 over 100 ms.
      animatorList.add(ObjectAnimator.ofFloat(x, "elevation", elevation).setDuration(0));
      // On API 22 through 24 an extra 100 ms step animates translationZ to the value x holds when
      // this set is built, which in sequential playback delays the drop to 0 by that long, about
      // 200 ms in all.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1
              && Build.VERSION.SDK_INT <= Build.VERSION_CODES.N) {
        animatorList.add(
                ObjectAnimator.ofFloat(x, View.TRANSLATION_Z, x.getTranslationZ())
                        .setDuration(100));
      }
      animatorList.add(ObjectAnimator.ofFloat(x, View.TRANSLATION_Z, 0f).setDuration(100));
      animatorSet.playSequentially(
              animatorList.toArray(
                      new Animator[0]));
      animatorSet.setInterpolator(d_2.E);
      stateListAnimator.addState(d_2.J, animatorSet);
      // State K zeroes both elevation and translationZ, unlike J, which keeps the base elevation.
      stateListAnimator.addState(d_2.K, a(0f, 0f));

      x.setStateListAnimator(stateListAnimator);
    }

    // Runs after the animator setup in both SDK branches.
    if (i()) {
      m();
    }
  }

  @Override
  public void a(ColorStateList rippleColor) {
    // A RippleDrawable in c_4 has its color replaced in place after conversion by
    // c.b.a.a.d0.b_2.a; any other drawable goes to the base class.
    if (c_4 instanceof RippleDrawable) {
      ((RippleDrawable) c_4).setColor(c.b.a.a.d0.b_2.a(rippleColor));
    } else {
      super.a(rippleColor);
    }
  }

  @Override
  public boolean i() {
    // True when the outer FloatingActionButton's field l is set, or when k() is false; y is cast
    // to FloatingActionButton.b_2 to reach that outer instance.
    return ((FloatingActionButton.b_2) y).this$0.l
            || !k();
  }

  @Override
  public void d() {
  }

  /**
   * Returns a fixed false with no state check.
   */
  @Override
  public boolean h() {
    return false;
  }

  @Override
  public void a(Rect rect) {
    if (((FloatingActionButton.b_2) y).this$0.l) {
      super.a(rect);
    } else {
      // When l is not set, padding is 0 if k() holds; otherwise it centers the size dimension
      // within j using integer division, e.g. j = 49 and size 40 give 4 on every side.
      int padding = k() ? 0 : (j - x.getSizeDimension()) / 2;
      rect.set(padding, padding, padding, padding);
    }
  }


  @Override
  public void a(int[] state) {
    // Acts only on API 21, where no StateListAnimator was installed. When x is enabled, pressed
    // takes priority: enabled and pressed gives elevation g with translationZ i, while focused or
    // hovered gives g with h. Disabled zeroes both.
    if (Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP) {
      if (x.isEnabled()) {
        x.setElevation(g);
        if (x.isPressed()) {
          x.setTranslationZ(i);
        } else if (x.isFocused() || x.isHovered()) {
          x.setTranslationZ(h);
        } else {
          x.setTranslationZ(0f);
        }
      } else {
        x.setElevation(0f);
        x.setTranslationZ(0f);
      }
    }
  }

  /**
   * Has no body, so calls through the base type do nothing here.
   */
  @Override
  public void l() {}

  /**
   * Calls m() with no i() check, unlike a(float,float,float).
   */
  @Override
  public void e() {
    m();
  }
}
