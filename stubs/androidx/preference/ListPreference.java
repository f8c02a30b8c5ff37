package androidx.preference;

import android.app.AlertDialog;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import java.util.Arrays;

/**
 * Stand-in for AndroidX's ListPreference, on the stand-in Preference: a click shows the entries as
 * a single-choice list; the chosen entry's value is persisted as a string. Entries and values come
 * from android:entries / android:entryValues, or from a(CharSequence[]) / b(CharSequence[]);
 * Q() is the entry of the current value.
 */
public class ListPreference extends Preference {
    // Ascending attribute ids, as obtainStyledAttributes needs.
    private static final int[] ATTRS = {android.R.attr.entries, android.R.attr.entryValues};

    private CharSequence[] entries;
    private CharSequence[] entryValues;
    private String value;

    public ListPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, ATTRS);
        entries = a.getTextArray(0);
        entryValues = a.getTextArray(1);
        a.recycle();
    }

    /** Sets the entries shown. */
    public void a(CharSequence[] entries) {
        this.entries = entries;
    }

    /** Sets the values stored, one per entry. */
    public void b(CharSequence[] entryValues) {
        this.entryValues = entryValues;
    }

    /** The entry of the current value, or null. */
    public CharSequence Q() {
        int index = indexOfValue();
        return index >= 0 && entries != null && index < entries.length ? entries[index] : null;
    }

    private int indexOfValue() {
        return value == null || entryValues == null ? -1 : Arrays.asList(entryValues).indexOf(value);
    }

    @Override
    protected void onClick() {
        if (entries == null || entryValues == null) {
            return;
        }
        new AlertDialog.Builder(getContext())
                .setTitle(getTitle())
                .setSingleChoiceItems(entries, indexOfValue(), (dialog, which) -> {
                    String newValue = entryValues[which].toString();
                    if (callChangeListener(newValue)) {
                        setValue(newValue);
                    }
                    dialog.dismiss();
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    private void setValue(String newValue) {
        value = newValue;
        persistString(newValue);
        notifyChanged();
    }

    @Override
    protected Object onGetDefaultValue(TypedArray a, int index) {
        return a.getString(index);
    }

    @Override
    protected void onSetInitialValue(boolean restoreValue, Object defaultValue) {
        if (restoreValue) {
            value = getPersistedString(value);
        } else {
            setValue((String) defaultValue);
        }
    }
}
