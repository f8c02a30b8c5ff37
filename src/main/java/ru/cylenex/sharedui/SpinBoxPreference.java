/*
 * Integer preference edited with plus and minus buttons in its widget row. A tap changes the value
 * by one, and a long press changes it by longStep, which is read from the first
 * Attrs.SpinBoxPreference attribute. Every change goes through changeValue, which updates the
 * shown text, persists the int and calls notifyChanged. The starting value comes from storage or
 * the XML default. When the preference is not persistent, SpinBoxSavedState carries the value
 * across instance-state save and restore.
 */
package ru.cylenex.sharedui;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.preference.Preference;
import androidx.preference.PreferenceViewHolder;

import app.overlay.service.Attrs;

import ru.cylenex.devinfooverlay.R;

public class SpinBoxPreference extends Preference {
	/**
	 * Long-press step; stays 10 when the attribute is not set.
	 */
	public int longStep = 10;

	/**
	 * Current number, unbounded, so repeated minus presses can make it negative.
	 */
	public int value;

	@Override
	public Object onGetDefaultValue(TypedArray a, int index) {
		// The XML default is read as an integer, falling back to 0 when absent.
		return a.getInteger(index, 0);
	}

	@Override
	public void onSetInitialValue(boolean restoreValue, Object defaultValue) {
		if(restoreValue) {
			// When nothing is stored, getPersistedInt returns the current field, 0 on first use.
			value = this.getPersistedInt(value);
		}
		else {
			value = (Integer)defaultValue;
			// Writing the default right away makes later launches take the restore branch.
			this.persistInt(value);
		}

	}

	public SpinBoxPreference(Context c, AttributeSet attrs) {
		super(c, attrs);

		TypedArray a = c.obtainStyledAttributes(attrs, Attrs.SpinBoxPreference);
		try {
			// Index 0 is the first attribute listed in Attrs.SpinBoxPreference.
			longStep  = a.getInt(0, longStep);
		} finally {
			a.recycle();
		}
		
		this.setWidgetLayoutResource(R.layout.spinbox_layout);
	}

	@Override
	public void onClick() {
	}

	@Override
	public Parcelable onSaveInstanceState() {
		Parcelable superState = super.onSaveInstanceState();
		if (this.isPersistent()) {
			// No need to save instance state since it's persistent
			return superState;
		}
		SpinBoxSavedState state = new SpinBoxSavedState(superState);
		state.value = value;
		return state;
	}

	@Override
	public void onRestoreInstanceState(Parcelable state) {
		// Requires the exact class rather than a subclass before reading the value.
		if (!state.getClass().equals(SpinBoxSavedState.class)) {
			// Didn't save state for us in onSaveInstanceState
			super.onRestoreInstanceState(state);
			return;
		}

		SpinBoxSavedState myState = (SpinBoxSavedState) state;
		// The parent state is restored first, then this preference's value.
		super.onRestoreInstanceState(myState.getSuperState());
		value = myState.value;

	    // Rebinds the row so the text view shows the restored number.
	    this.notifyChanged();
	}

	/**
	 * The parcel holds the parent's data followed by one int; the Parcel constructor reads in the
	 * same order writeToParcel writes.
	 */
	public static class SpinBoxSavedState extends BaseSavedState {
		public static final Parcelable.Creator<SpinBoxSavedState> CREATOR = new Parcelable.Creator<SpinBoxSavedState>() {
			@Override
			public SpinBoxSavedState createFromParcel(Parcel in) {
				return new SpinBoxSavedState(in);
			}

			@Override
			public SpinBoxSavedState[] newArray(int size) {
				return new SpinBoxSavedState[size];
			}
		};

		public int value;

		public SpinBoxSavedState(Parcel source) {
			super(source);
			value = source.readInt();
		}

		public SpinBoxSavedState(Parcelable superState) {
			super(superState);
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			super.writeToParcel(dest, flags);
			dest.writeInt(value);
		}
	}

	/**
	 * Example: value 5 with a long press on plus and longStep 10 becomes 15, shown, stored and
	 * announced.
	 */
	public void changeValue(TextView tvValue, int increment) {
		value += increment;
		if (tvValue != null)
			tvValue.setText("" + value);
		this.persistInt(value);
		this.notifyChanged();
	}
	
	@Override
	public void onBindViewHolder(PreferenceViewHolder holder) {
		super.onBindViewHolder(holder);

		// Captured as final so every button listener updates the text view of this binding.
		final TextView tvValue = holder.itemView.findViewById(R.id.editText);
		if (tvValue != null)
			tvValue.setText("" + value);
		
		Button pb = holder.itemView.findViewById(R.id.plusButton);
		pb.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				changeValue(tvValue, 1);
			}
		});

		pb.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				changeValue(tvValue, longStep);
				// Returning true consumes the long press, so releasing the button fires no click.
				return true;
			}
		});

		 pb = holder.itemView.findViewById(R.id.minusButton);
		 pb.setOnClickListener(new View.OnClickListener() {
			 
				@Override
				public void onClick(View v) {
					changeValue(tvValue, -1);
				}
			});
		 // Mirrors the plus long press with a negative step and also consumes the press.
		 pb.setOnLongClickListener(new View.OnLongClickListener() {

				@Override
				public boolean onLongClick(View v) {
					changeValue(tvValue, -longStep);
					return true;
				}
			});
		
	}	

}
