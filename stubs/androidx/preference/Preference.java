package androidx.preference;

import android.content.Context;
import android.preference.PreferenceGroup;
import android.util.AttributeSet;
import android.view.View;

/**
 * Stand-in for AndroidX's Preference: extends the framework's android.preference.Preference, which
 * gives the real-named members (persisting, saved state, widget layout, click). Adds
 * onBindViewHolder, fed from the framework's onBindView; f(boolean) enabled; g(boolean) visible;
 * a(f) a summary provider that getSummary() answers from.
 */
public class Preference extends android.preference.Preference {

    /** Gives the summary of a preference. */
    public interface f {
        CharSequence a(Preference preference);
    }

    private f summaryProvider;
    private PreferenceGroup hiddenFrom;

    public Preference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
        onBindViewHolder(new PreferenceViewHolder(view));
    }

    /** Binds the row; subclasses override it and call super. */
    public void onBindViewHolder(PreferenceViewHolder holder) {
    }

    public void f(boolean enabled) {
        setEnabled(enabled);
    }

    /**
     * Shows or hides the preference. The framework's Preference has no visibility, so hiding
     * takes it out of its group and showing puts it back.
     */
    public void g(boolean visible) {
        if (!visible && getParent() != null) {
            hiddenFrom = getParent();
            hiddenFrom.removePreference(this);
        } else if (visible && hiddenFrom != null) {
            hiddenFrom.addPreference(this);
            hiddenFrom = null;
        }
    }

    /** Sets the summary provider. */
    public void a(f provider) {
        summaryProvider = provider;
        notifyChanged();
    }

    @Override
    public CharSequence getSummary() {
        return summaryProvider != null ? summaryProvider.a(this) : super.getSummary();
    }
}
