package androidx.preference;

import android.view.View;

/** Stand-in for AndroidX's PreferenceViewHolder: holds the row view a preference is bound to. */
public class PreferenceViewHolder {
    public final View itemView;

    public PreferenceViewHolder(View itemView) {
        this.itemView = itemView;
    }
}
