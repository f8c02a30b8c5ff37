package app.overlay.service;

import ru.cylenex.devinfooverlay.R;

/** Attribute sets of the app's own views. */
public class Attrs {
    /** longStep at index 0. */
    public static final int[] SpinBoxPreference = R.styleable.SpinBoxPreference;
}
