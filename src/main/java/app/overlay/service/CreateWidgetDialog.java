/*
 * Shows a dialog for creating, editing or removing one custom widget entry in the application's
 * widget list, and writes the result to default SharedPreferences under "cw_" keys that end with
 * the entry's list position. onCreateDialog inflates the layout, fills the input spinner and
 * pre-fills the fields when editIndex points at an existing entry. It hooks the type and built-in
 * spinners so that each selection rebuilds the output spinner through refreshOutputs,
 * buildOutputOptions and fillOutputSpinner. The OK button builds a WidgetEntry and stores it in
 * the list and in preferences, the Remove button deletes one, and both then notify the listener.
 */
package app.overlay.service;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.preference.PreferenceManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import device.info.DeviceUtils;
import device.info.output.OutputOptions;
import ru.cylenex.devinfooverlay.DeviceInfoApplication;
import ru.cylenex.devinfooverlay.R;

public class CreateWidgetDialog extends DialogFragment {

    public static final String TAG = CreateWidgetDialog.class.getSimpleName();
    /**
     * Notified after OK or Remove has updated the widget list and preferences; when it is null
     * nothing is notified.
     */
    public WidgetsChangedListener listener;

    /**
     * The default 0 makes the dialog edit the first entry unless the caller changes it; the save
     * step treats exactly -1 as an append at the end, and the Remove button only appears for
     * values of 0 or more.
     */
    public int editIndex = 0; // <0 => create new
    /**
     * Filled by setupSpinners with "NO" at position 0 followed by OutputOptions.names, so each
     * spinner position is one more than the matching name index.
     */
    public Spinner mInputSpinner;
    /**
     * Its selected position is matched against R.array.built_in_entries when an entry is edited,
     * and it also decides which outputs type 2 allows.
     */
    public Spinner mInputSpinner2;
    /**
     * Gets a new adapter each time refreshOutputs runs, holding only the outputs allowed for the
     * current type and input.
     */
    public Spinner mOutputSpinner;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    public interface WidgetsChangedListener {
        void onDataChanged();
    }

    /**
     * Only mInputSpinner gets an adapter here; the leading "NO" item shifts every option down by
     * one, which onCreateDialog accounts for with pos+1.
     */
    public void setupSpinners() {
        CopyOnWriteArrayList<String> list = new CopyOnWriteArrayList<>();
        CopyOnWriteArrayList<String> vals = new CopyOnWriteArrayList<>();
        list.add("NO");
        vals.add("-100");
        list.addAll(OutputOptions.names);
        vals.addAll(OutputOptions.values);

        Context context = getContext();
        //Создание адаптера ArrayAdapter с помощью массива строк и стандартной разметки элемета spinner
        ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<>(
                context, android.R.layout.simple_spinner_item, list);
        //Определяем разметку для использования при выборе элемента
        spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        //Применяем адаптер к элементу spinner
        mInputSpinner.setAdapter(spinnerArrayAdapter);
    }

    /**
     * Clears both lists and fills vals with the allowed output values as strings, always starting
     * with DEFAULT_OUTPUT. It then maps each value to its label by finding it in outputValues and
     * taking outputEntries at the same index. A value missing from outputValues gets no label, so
     * list can end up shorter than vals.
     */
    public void buildOutputOptions(int selectedItem, int selectedItem2, String[] outputEntries, String[] outputValues, ArrayList<String> list, ArrayList<String> vals) {
        // output values allowed for the selected input type
        list.clear();
        vals.clear();
        // Pro status only matters for type 2 with built-in position 8, where it adds value 3.
        boolean isPro = DeviceInfoApplication.instance.isProInstalled();
        vals.add(WidgetEntry.DEFAULT_OUTPUT+"");
        // Type 1 gives "0","1","2","3","5", a command gives "0","1","5", and type 2 with built-in
        // position 3 gives "0","4"; any other type keeps only the default.
        if (selectedItem == 1) {
            vals.add(1+"");
            vals.add(2+"");
            vals.add(3+"");
            vals.add(5+"");
        } else if (selectedItem == WidgetEntry.TYPE_COMMAND) {
            vals.add(1+"");
            vals.add(5+"");
        } else if (selectedItem == 2) {
            if (selectedItem2 == 3) {
                vals.add(4+"");
            } else if (selectedItem2 == 8) {
                vals.add(1+"");
                if (isPro)
                    vals.add(3+"");
                vals.add(5+"");
            } else  {
                vals.add(1+"");
                vals.add(3+"");
                vals.add(4+"");
                vals.add(5+"");
            }
        }

        // A value found at index 2 of outputValues adds outputEntries[2]; labels are added in the
        // same order as vals.
        List<String> aval = Arrays.asList(outputValues);
        for (int i=0; i<vals.size(); i++) {
            int eval = aval.indexOf(vals.get(i));
            if (eval >= 0)
                list.add(outputEntries[eval]);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The button handlers change this list in place and then pass it back through
        // updateWidgets.
        List<WidgetEntry> entries = DeviceInfoApplication.instance.getWidgets();
        String[] outputEntries = getResources().getStringArray(R.array.output_entries);
        String[] outputValues = getResources().getStringArray(R.array.output_values);
        // Stays DEFAULT_OUTPUT for a new entry and is replaced by the stored output when editing.
        int outputState = WidgetEntry.DEFAULT_OUTPUT;
        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = requireActivity().getLayoutInflater();
        View dialog = inflater.inflate(R.layout.dialog_create_widget, null);
        mInputSpinner = dialog.findViewById(R.id.inputSpinner);
        mInputSpinner2 = dialog.findViewById(R.id.inputSpinner2);
        CheckBox rootCheckBox = dialog.findViewById(R.id.rootCheckBox);
        CheckBox breakLineCheckBox = dialog.findViewById(R.id.breakLineCheckBox);
        EditText nameEditText = dialog.findViewById(R.id.nameEditText);
        EditText commandEditText = dialog.findViewById(R.id.commandEditText);
        EditText prefixEditText = dialog.findViewById(R.id.prefixEditText);
        EditText postfixEditText = dialog.findViewById(R.id.postfixEditText);
        mOutputSpinner = dialog.findViewById(R.id.outputSpinner);
        Spinner typeSpinner = dialog.findViewById(R.id.typeSpinner);

        // Must run after the spinners are looked up, since it sets the adapter on mInputSpinner.
        setupSpinners();
        // Copied into finals so the anonymous listeners below see the values from dialog creation;
        // count is the list size before any change and later serves as the old size for
        // preferences.
        final int editIndexLocal = editIndex;
        final int count = entries.size();
        // Fields are pre-filled only when the index is a valid position; an out-of-range index
        // leaves the form empty.
        boolean hasEntries = !entries.isEmpty() && editIndexLocal>=0 && editIndexLocal<count;
        if (hasEntries) {
            WidgetEntry entry = entries.get(editIndexLocal);
            nameEditText.setText(entry.getName());
            prefixEditText.setText(entry.prefix);
            postfixEditText.setText(entry.postfix);
            // The type spinner position is the type number itself, so the stored type selects its
            // row directly.
            typeSpinner.setSelection(entry.type);
            if (entry.type == WidgetEntry.TYPE_COMMAND) {
                commandEditText.setText(entry.input);
            } else if (entry.type == 1) {
                // OutputOptions.names has no "NO" item, so the found index is shifted by one to
                // match the spinner; an unknown input leaves the selection unchanged.
                int pos = OutputOptions.names.indexOf(entry.input);
                if (pos >= 0)
                    mInputSpinner.setSelection(pos+1);
            } else if (entry.type == 2) {
                List<String> bentries = Arrays.asList(getResources().getStringArray(R.array.built_in_entries));
                int pos = bentries.indexOf(entry.input);
                if (pos >= 0)
                    mInputSpinner2.setSelection(pos);
            }
            Log.i(TAG, "mOutputSpinner set="+entry.output);
            // Kept as outputState so the listeners can reselect it after the output spinner is
            // rebuilt.
            outputState = entry.output;
            mOutputSpinner.setSelection(outputState);
            rootCheckBox.setChecked(entry.root);
            breakLineCheckBox.setChecked(entry.breakLine);
        }
        final int selectedOutput = outputState;

        // Android also reports the initial selection once the spinner is laid out, which is what
        // first fills the output spinner. Position 1 shows the output-option list, 2 the built-in
        // list, and every other position the command field.
        typeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                boolean showList1 = false;
                boolean showList2 = false;
                boolean showCommand = false;
                if (position == 1) {
                    showList1 = true;
                } else if (position == 2) {
                    showList2 = true;
                } else {
                    showCommand = true;
                }
                mInputSpinner.setVisibility(DeviceUtils.toVisibility(showList1));
                mInputSpinner2.setVisibility(DeviceUtils.toVisibility(showList2));
                commandEditText.setVisibility(DeviceUtils.toVisibility(showCommand));
                // New lists each time, because the adapter built from them keeps using them as its
                // data.
                ArrayList<String> list = new ArrayList<>();
                ArrayList<String> vals = new ArrayList<>();
                int inputPosition = mInputSpinner2.getSelectedItemPosition();
                refreshOutputs(position, inputPosition, selectedOutput, outputEntries, outputValues, list, vals);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        // Changing the built-in input can change the allowed outputs, so the output spinner is
        // rebuilt with the current type.
        mInputSpinner2.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                ArrayList<String> list = new ArrayList<>();
                ArrayList<String> vals = new ArrayList<>();
                int typePosition = typeSpinner.getSelectedItemPosition();
                refreshOutputs(typePosition, position, selectedOutput, outputEntries, outputValues, list, vals);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // Captured here for the button handlers, which use it to open default SharedPreferences.
        Context appContext = getContext();
        builder.setView(dialog);
        builder.setTitle(R.string.create);
        // Add action buttons
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        String name = nameEditText.getText().toString();
                        String prefix = prefixEditText.getText().toString();
                        String postfix = postfixEditText.getText().toString();
                        int selectedItem = typeSpinner.getSelectedItemPosition();
                        // Reads the value by label, so it stays correct although the output
                        // spinner shows a filtered list.
                        int output = getOutputValue(mOutputSpinner, outputEntries, outputValues);
                        int pos;
                        String invalue;
                        // For type 1 the stored input is the label text, which can be "NO"; for
                        // type 2 it is the built-in label; otherwise it is the typed command.
                        if (selectedItem == 1) {
                            pos = mInputSpinner.getSelectedItemPosition();
                            Log.i(TAG, "pos="+pos);
                            invalue = (String)mInputSpinner.getAdapter().getItem(pos);
                        } else if (selectedItem == 2) {
                            pos = mInputSpinner2.getSelectedItemPosition();
                            Log.i(TAG, "pos="+pos);
                            invalue = (String)mInputSpinner2.getAdapter().getItem(pos);
                        } else {
                            invalue = commandEditText.getText().toString();
                        }
                        Log.i(TAG, "name="+name+", type="+selectedItem+", inputOrCommand="+invalue+", output="+output+", prefix="+prefix+", postfix="+postfix);
                        boolean root = rootCheckBox.isChecked();
                        boolean breakLine = breakLineCheckBox.isChecked();

                        DeviceInfoApplication app = DeviceInfoApplication.instance;
                        // Copy of the custom type ids before the change, compared after
                        // updateWidgets to learn whether the set of types changed.
                        ArrayList<Integer> oldTypes = new ArrayList<>();
                        oldTypes.addAll(app.getCustomTypeIds());

                        WidgetEntry entry;
                        entry = new WidgetEntry(name, selectedItem, invalue, output, prefix, postfix, root, breakLine);

                        // Editing replaces the entry in place; any negative index appends.
                        if (editIndexLocal >= 0)
                            entries.set(editIndexLocal, entry);
                        else
                            entries.add(entry);
                        app.updateWidgets(entries);
                        boolean types_changed = app.isTypesChanged(oldTypes);

                        //
                        // save the entry to preferences
                        //
                        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(appContext);
                        // For a new entry, index -1 becomes the old size: with 3 saved entries the
                        // new one is written under suffix 3 and cw_list_size becomes 4, while an
                        // edit at 1 rewrites suffix 1 and keeps the size.
                        int index = editIndexLocal;
                        int oldSize = count;
                        SharedPreferences.Editor e = prefs.edit();
                        if (index == -1)
                            index = oldSize;
                        entry.save(e, index);
                        if (index >= oldSize)
                            e.putInt("cw_list_size", oldSize+1);
                        // The counter is incremented by one each time the type set changes,
                        // starting from 0 when the key is absent.
                        if (types_changed) {
                            int oldRev = prefs.getInt("cw_recreate_widgets", 0);
                            e.putInt("cw_recreate_widgets", oldRev+1);
                        }
                        // apply() writes asynchronously, so the listener below can run before the
                        // values reach disk.
                        e.apply();
                        if (listener != null)
                            listener.onDataChanged();
                    }
                });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // User cancelled the dialog
                    }
                });
        if (editIndexLocal >= 0) {
            builder.setNeutralButton(R.string.remove, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    //
                    // update widget list and preferences
                    //
                    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(appContext);
                    int index = editIndexLocal;
                    int oldSize = count;
                    // When the last entry is removed nothing else shifts, so only the size is
                    // lowered; the keys under the old last suffix stay but lie beyond
                    // cw_list_size.
                    if (editIndexLocal == count-1) {
                        //
                        // remove last line, update list only
                        //
                        int newSize = oldSize-1;
                        DeviceInfoApplication app = DeviceInfoApplication.instance;
                        // subList is a view without the last element; entries itself is not
                        // shortened here.
                        app.updateWidgets(entries.subList(0, newSize));
                        SharedPreferences.Editor e = prefs.edit();
                        e.putInt("cw_list_size", newSize);
                        e.apply();
                    } else {
                        // remove selected index from list
                        entries.remove(index);
                        DeviceInfoApplication app = DeviceInfoApplication.instance;
                        app.updateWidgets(entries);
                        // rewrite remaining lines to preferences
                        int newSize = oldSize - 1;
                        SharedPreferences.Editor e = prefs.edit();
                        e.putInt("cw_list_size", newSize);
                        int j = 0;
                        for (WidgetEntry entry : entries) {
                            entry.save(e, j++);
                        }
                        e.apply();
                    }
                    if (listener != null)
                        listener.onDataChanged();
                }
            });
        }
        // Create the AlertDialog object and return it
        return builder.create();
    }

    /**
     * Replaces the output spinner's adapter with one over the given labels, which become the
     * adapter's data.
     */
    public void fillOutputSpinner(Context context, ArrayList<String> list) {
        Log.i(TAG, "fillOutputSpinner");
        //Создание адаптера ArrayAdapter с помощью массива строк и стандартной разметки элемета spinner
        ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(
                context, android.R.layout.simple_spinner_item, list);
        //Определяем разметку для использования при выборе элемента
        spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        //Применяем адаптер к элементу spinner
        mOutputSpinner.setAdapter(spinnerArrayAdapter);
    }

    /**
     * Looks up the selected label in oentries and decodes the value at the same index. A label at
     * index 0, or one not found, gives DEFAULT_OUTPUT without reading ovalues.
     */
    public final int getOutputValue(Spinner spinner, String[] oentries, String[] ovalues) {
        int spos = spinner.getSelectedItemPosition();
        String outputEntry = (String) spinner.getAdapter().getItem(spos);
        int outputValue = WidgetEntry.DEFAULT_OUTPUT;
        int oentry = Arrays.asList(oentries).indexOf(outputEntry);
        if (oentry > 0) {
            String outputValueString = ovalues[oentry];
            outputValue = DeviceUtils.decodeInt(outputValueString);
        }
        return outputValue;
    }

    /**
     * Treats aval as an index into aentries, takes that label and returns its position in outputs,
     * or -1 when the filtered list doesn't hold it; an aval outside aentries throws
     * IndexOutOfBoundsException.
     */
    public int findOutputIndex(int aval, List<String> aentries, ArrayList<String> outputs) {
        String stringVal = aentries.get(aval);
        int ovalueIndex = outputs.indexOf(stringVal);
        return ovalueIndex;
    }

    /**
     * Rebuilds the output choices for the given type and built-in position, installs them, then
     * reselects the stored output; if that output is no longer allowed, the spinner keeps the new
     * adapter's first item.
     */
    public void refreshOutputs(int selectedItem, int selectedItem2, int outputState, String[] outputEntries, String[] outputValues, ArrayList<String> list, ArrayList<String> vals) {
        List<String> aentries = Arrays.asList(outputEntries);
        buildOutputOptions(selectedItem, selectedItem2, outputEntries, outputValues, list, vals);
        Context context = getContext();
        fillOutputSpinner(context, list);
        int ovalueIndex = findOutputIndex(outputState, aentries, list);
        if (ovalueIndex >= 0) {
            mOutputSpinner.setSelection(ovalueIndex);
        }
    }
}
