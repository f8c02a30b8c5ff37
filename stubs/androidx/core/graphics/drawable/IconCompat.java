package androidx.core.graphics.drawable;

import android.graphics.drawable.Icon;

/**
 * Stand-in for AndroidX core's IconCompat (it hides core's class of that name): an icon given as a
 * drawable resource of a package.
 */
public class IconCompat {
    private final String packageName;
    private final int resId;

    public IconCompat(String packageName, int resId) {
        this.packageName = packageName;
        this.resId = resId;
    }

    /** The platform icon. */
    public Icon e() {
        return Icon.createWithResource(packageName, resId);
    }

    /** The drawable resource id. */
    public int a() {
        return resId;
    }
}
