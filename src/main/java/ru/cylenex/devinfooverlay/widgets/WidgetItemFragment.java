/*
 * Lists the application's widget entries in a RecyclerView, as a vertical list or a grid. onAttach
 * takes the host as the selection listener and throws if the host lacks the interface. onCreate
 * reads the column count from the arguments. onCreateView then picks the layout manager and wraps
 * DeviceInfoApplication.instance.getWidgets() in a WidgetItemAdapter together with that listener.
 * updateItems replaces the adapter's list with a fresh one, so it works only after onCreateView
 * has built the adapter.
 */
package ru.cylenex.devinfooverlay.widgets;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.overlay.service.WidgetEntry;
import app.overlay.service.adapter.WidgetItemAdapter;

import java.util.List;

import ru.cylenex.devinfooverlay.DeviceInfoApplication;
import ru.cylenex.devinfooverlay.R;

public class WidgetItemFragment extends Fragment {
	/**
	 * A value of 1 or less selects LinearLayoutManager and anything larger a grid with that many
	 * columns.
	 */
	public int columnCount = 1;

	public WidgetItemAdapter adapter;
	/**
	 * Set in onAttach, which runs before onCreateView hands it to the adapter.
	 */
	public OnListFragmentInteractionListener listener;
	
	/**
	 * adapter stays null when the inflated root is not a RecyclerView, so this needs that case to
	 * have been built.
	 */
	public void updateItems() {
		List<WidgetEntry> items = DeviceInfoApplication.instance.getWidgets();
		adapter.items = items;
		adapter.notifyDataSetChanged();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_item_list, container, false);

		// Only a RecyclerView root gets a layout manager and an adapter; any other root is
		// returned unchanged.
		if (view instanceof RecyclerView) {
			Context context = view.getContext();
			RecyclerView recyclerView = (RecyclerView) view;
			if (columnCount <= 1) {
				recyclerView.setLayoutManager(new LinearLayoutManager(context));
			} else {
				recyclerView.setLayoutManager(new GridLayoutManager(context, columnCount));
			}
			List<WidgetEntry> items = DeviceInfoApplication.instance.getWidgets();
			adapter = new WidgetItemAdapter(items, listener);
			recyclerView.setAdapter(adapter);
		}
		return view;
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// The hosting context itself must receive item selections; any other host stops attachment
		// with a RuntimeException.
		if (context instanceof OnListFragmentInteractionListener) {
			listener = (OnListFragmentInteractionListener) context;
		} else {
			throw new RuntimeException(context.toString() + " must implement OnListFragmentInteractionListener");
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			// A Bundle without "column-count" yields 0, which selects the single-column list.
			columnCount = getArguments().getInt("column-count");
		}
	}

	/**
	 * Implemented by the host to receive the position of the chosen widget entry.
	 */
	public interface OnListFragmentInteractionListener {
		void onItemSelected(int pos);
	}
}
