/*
 * Integer color preference whose value comes from storage or the XML default and is shown as the
 * background of the widget box. supportsAlpha is read once from the AmbilWarnaPreference styleable
 * and is final afterwards. onBindViewHolder repaints the box from color on each bind. When the
 * preference is not persistent, AmbilWarnaSavedState carries the color across instance-state save
 * and restore.
 */
package yuku.ambilwarna.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.View;

import androidx.preference.Preference;
import androidx.preference.PreferenceViewHolder;

import yuku.ambilwarna.AmbilWarnaDialog;
import yuku.ambilwarna.R;

/**
 * Integer color preference. The widget box shows the stored color. A click builds an
 * AmbilWarnaDialog from the current color and supportsAlpha and shows it.
 */
public class AmbilWarnaXPreference extends Preference {

	/**
	 * Set only in the constructor, false unless the XML attribute says otherwise.
	 */
	public final boolean supportsAlpha;
	/**
	 * Packed ARGB int, used directly as the box background.
	 */
	public int color;

	@Override
	public void onClick() {
		// The dialog starts from the color currently held by this preference.
		new AmbilWarnaDialog(this.getContext(), color, supportsAlpha, new AmbilWarnaDialog.OnAmbilWarnaListener() {
			@Override
			public void onCancel(AmbilWarnaDialog dialog) {
			}

			@Override
			public void onOk(AmbilWarnaDialog dialog, int color) {
			}
		}).show();
	}

	public AmbilWarnaXPreference(Context context, AttributeSet attrs) {
		super(context, attrs);

		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.AmbilWarnaPreference);
		try {
			supportsAlpha      = a.getBoolean(R.styleable.AmbilWarnaPreference_supportsAlpha, false);
		} finally {
			a.recycle();
		}
		
		// This layout holds the box that onBindViewHolder paints.
		this.setWidgetLayoutResource(R.layout.ambilwarna_pref_widget);
	}


	@Override
	public Parcelable onSaveInstanceState() {
		Parcelable superState = super.onSaveInstanceState();
		if (this.isPersistent()) {
			// No need to save instance state since it's persistent
			return superState;
		}
		AmbilWarnaSavedState state = new AmbilWarnaSavedState(superState);
		state.color = color;
		return state;
	}

	@Override
	public void onRestoreInstanceState(Parcelable state) {
		// Only the exact saved-state class carries a color; other states go straight to the
		// parent.
		if (!state.getClass().equals(AmbilWarnaSavedState.class)) {
			// Didn't save state for us in onSaveInstanceState
			super.onRestoreInstanceState(state);
			return;
		}

		AmbilWarnaSavedState myState = (AmbilWarnaSavedState) state;
		// Parent state is restored before the color so the base preference is set first.
		super.onRestoreInstanceState(myState.getSuperState());
		color = myState.color;

	    // Rebinds the row so the box shows the restored color.
	    this.notifyChanged();
	}

	/**
	 * Parcel order is the parent's data then one int, read back in that order.
	 */
	public static class AmbilWarnaSavedState extends BaseSavedState {
		public static final Creator<AmbilWarnaSavedState> CREATOR = new Creator<AmbilWarnaSavedState>() {
			@Override
			public AmbilWarnaSavedState createFromParcel(Parcel in) {
				return new AmbilWarnaSavedState(in);
			}

			@Override
			public AmbilWarnaSavedState[] newArray(int size) {
				return new AmbilWarnaSavedState[size];
			}
		};

		public int color;

		public AmbilWarnaSavedState(Parcel source) {
			super(source);
			color = source.readInt();
		}

		public AmbilWarnaSavedState(Parcelable superState) {
			super(superState);
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			super.writeToParcel(dest, flags);
			dest.writeInt(color);
		}
	}


	@Override
	public Object onGetDefaultValue(TypedArray a, int index) {
		// A missing default gives 0, which as ARGB is fully transparent black.
		return a.getInteger(index, 0);
	}

	@Override
	public void onSetInitialValue(boolean restoreValue, Object defaultValue) {
		if(restoreValue) {
			// Falls back to the field's current value when nothing is stored yet.
			color = this.getPersistedInt(color);
		}
		else {
			color = (Integer)defaultValue;
			this.persistInt(color);
		}
	}

	@Override
	public void onBindViewHolder(PreferenceViewHolder holder) {
		super.onBindViewHolder(holder);

		View widget = holder.itemView.findViewById(R.id.ambilwarna_pref_widget_box);
		// The box is painted only when the bound row contains it.
		if (widget != null) {
			widget.setBackgroundColor(color);
		}
	}

}
