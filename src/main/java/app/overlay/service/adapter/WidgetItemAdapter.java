/*
 * Supplies RecyclerView rows for a list of WidgetEntry objects, each inflated from fragment_item
 * and held in a ViewHolder. The type and output texts come from the tables in
 * DeviceInfoApplication.instance. Row clicks go to the listener given at construction.
 */
package app.overlay.service.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import app.overlay.service.WidgetEntry;
import ru.cylenex.devinfooverlay.DeviceInfoApplication;
import ru.cylenex.devinfooverlay.R;
import ru.cylenex.devinfooverlay.widgets.WidgetItemFragment;

/** One row per widget: its name, and its type, input and output. A tap reports the position. */
public class WidgetItemAdapter extends RecyclerView.Adapter<WidgetItemAdapter.ViewHolder> {
    /**
     * Kept by reference, so the row count and each bind read whatever the list holds at that
     * moment.
     */
    public List<WidgetEntry> items;
    /**
     * May be null, in which case taps do nothing.
     */
    public final WidgetItemFragment.OnListFragmentInteractionListener listener;

    public WidgetItemAdapter(List<WidgetEntry> items,
                             WidgetItemFragment.OnListFragmentInteractionListener listener) {
        this.items = items;
        this.listener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row view itself.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.fragment_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        WidgetEntry entry = items.get(position);
        DeviceInfoApplication app = DeviceInfoApplication.instance;
        holder.nameView.setText(entry.getName());
        // An index outside the table, such as -1, is never passed to getTypeEntry or
        // getOutputEntry. The row shows "-" for that part instead.
        String type = entry.type >= 0 && entry.type < app.typeEntries.size()
                ? app.getTypeEntry(entry.type) : "-";
        String output = entry.output >= 0 && entry.output < app.outputEntries.size()
                ? app.getOutputEntry(entry.output) : "-";
        holder.contentView.setText(type + ": " + entry.input + " → " + output);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // The position is read when the tap happens, not taken from the bind argument,
                    // so it stays right after rows move. It is RecyclerView.NO_POSITION (-1) while
                    // the row is being removed.
                    listener.onItemSelected(holder.getAdapterPosition());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public final TextView nameView;
        public final TextView contentView;

        public ViewHolder(View view) {
            super(view);
            nameView = view.findViewById(R.id.itemName);
            contentView = view.findViewById(R.id.itemContent);
        }
    }
}
