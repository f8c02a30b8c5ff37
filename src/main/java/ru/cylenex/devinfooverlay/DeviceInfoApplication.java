/*
 * Application singleton that holds the overlay's widget list and the lookup tables derived from
 * it. onCreate publishes the object in the static instance, checks for a package and detects the
 * SoC vendor, then loadPreferences rebuilds WidgetEntry objects from indexed cw_* keys.
 * updateWidgets turns that list into widgetTypes, customTypeIds, customIndexes, customCount and
 * customName, and stores the show_cust and show_statusbar flags. The position lookups treat the
 * first 11 positions (10 + 1) as fixed rows and map later positions to custom entries. Overlay
 * start and stop go through this class, so overlayEnabled records the last request made.
 */
package ru.cylenex.devinfooverlay;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;

import androidx.core.content.ContextCompat;
import androidx.preference.PreferenceManager;

import app.overlay.service.WidgetEntry;

import device.info.DeviceUtils;
import device.info.SocDetector;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DeviceInfoApplication extends Application {
    /**
     * Set in onCreate; the receiver, activities and tile service all reach the shared state
     * through this static field.
     */
    public static DeviceInfoApplication instance = null;
    /**
     * Assigned in loadPreferences, and updateWidgets writes through it, so updateWidgets must not
     * run before loadPreferences has been called once.
     */
    public static SharedPreferences sharedPreferences;

    public boolean overlayEnabled = false;
    public ArrayList<Integer> widgetTypes = new ArrayList<>();
    public ArrayList<Integer> customTypeIds = new ArrayList<>();
    public ArrayList<Integer> customIndexes = new ArrayList<>();
    public List<WidgetEntry> widgets;
    public int customCount = 0;
    public String customName = null;
    public List<String> builtInEntries = null;
    public List<String> typeEntries = null;
    public List<String> outputEntries = null;

    public boolean proInstalled = false;

    @Override
    public void onCreate() {
        super.onCreate();

        instance = this;

        Context ctx = getApplicationContext();

        proInstalled = DeviceUtils.isPackageInstalled("com.example.deviceinfohw.pro", ctx.getPackageManager());

        initHardware();
        loadPreferences(ctx);
    }

    public void initHardware() {
        SocDetector.detectSocVendor(Build.HARDWARE);
    }

    /**
     * Counts how often type occurs among the first ii - 11 entries of customTypeIds. For example,
     * ii = 13 checks indexes 0 and 1, and ii <= 11 returns 0. ii - 11 must not exceed
     * customTypeIds.size(), or get throws.
     */
    public int countTypeEntries(int ii, int type) {
        int count = 0;
        for (int i = 0; i < ii - 10 - 1; i++) {
            if (customTypeIds.get(i) == type) {
                count++;
            }
        }
        return count;
    }

    public List<String> getBuiltInEntries() {
        return builtInEntries;
    }

    public void loadPreferences(Context ctx) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(ctx);
        sharedPreferences = sp;

        ArrayList<WidgetEntry> widgets = new ArrayList<>();

        int size = sp.getInt("cw_list_size", 0);

        String name;
        int type;
        int output;
        String input;
        String prefix;
        String postfix;
        boolean root, brk;

        // Widgets are stored as one key per field with the index appended, for example cw_name0
        // and cw_type0, and cw_list_size gives the number of indexes to read.
        for (int i = 0; i < size; i++) {
            name = sp.getString("cw_name" + i, null);
            type = sp.getInt("cw_type" + i, -1);
            output = sp.getInt("cw_output" + i, WidgetEntry.DEFAULT_OUTPUT);
            input = sp.getString("cw_input" + i, "");
            prefix = sp.getString("cw_prefix" + i, null);
            postfix = sp.getString("cw_postfix" + i, null);
            root = sp.getBoolean("cw_root" + i, false);
            brk = sp.getBoolean("cw_break" + i, false);

            // Slots without a name are skipped, so the list can be shorter than cw_list_size and
            // later widgets move down by one index each.
            if (name == null) {
                continue;
            }

            widgets.add(new WidgetEntry(name, type, input, output, prefix, postfix, root, brk));
        }

        // The list is processed before the string arrays below are loaded, so updateWidgets must
        // not use builtInEntries, typeEntries or outputEntries.
        updateWidgets(widgets);

        builtInEntries = Arrays.asList(getResources().getStringArray(R.array.built_in_entries));
        typeEntries = Arrays.asList(getResources().getStringArray(R.array.type_entries));
        outputEntries = Arrays.asList(getResources().getStringArray(R.array.output_entries));
    }

    /**
     * Replaces the list and rebuilds every derived table from scratch, because all three lists are
     * cleared first. Duplicate widgets are counted once for each occurrence.
     */
    public void updateWidgets(List<WidgetEntry> widgets) {
        this.widgets = widgets;

        widgetTypes.clear();

        customTypeIds.clear();
        customIndexes.clear();

        boolean showCust = false;
        boolean showStatusbar = false;

        int index = 0;
        int customCount = 0;
        int customTTS = 0;
        int customPS = 0;
        String customName = null;

        // The local customCount counts every widget, so customIndexes holds positions in the full
        // list. Example: outputs [1, 3, 5, 4] give customTypeIds [3, 4], customIndexes [1, 3],
        // customPS 2, customTTS 1 and index 1.
        for (WidgetEntry w : widgets) {
            widgetTypes.add(w.output);

            if (w.output == 1) {
                index++;
                if (index == 1) {
                    customName = w.getLabel();
                }
            } else
            if ((w.output == 5)) {
                customTTS++;
            } else
            if ((w.output == 3)) {
                customPS++;
                customTypeIds.add(w.output);
                customIndexes.add(customCount);
            } else
            if ((w.output == 4)) {
                customPS++;
                customTypeIds.add(w.output);
                customIndexes.add(customCount);
            }

            customCount++;
        }

        // A name is kept only when exactly one output-1 widget exists; with two or more it is
        // cleared, even though showCust stays true.
        if (index == 1) {
            this.customName = customName;
        } else {
            this.customName = null;
        }

        if (index > 0) {
            showCust = true;
        }

        if (customTTS > 0) {
            showStatusbar = true;
        }

        // An empty list writes false for both flags.
        SharedPreferences.Editor e = sharedPreferences.edit();
        e.putBoolean("show_cust", showCust);
        e.putBoolean("show_statusbar", showStatusbar);

        // The field receives the number of output-3 and output-4 widgets, not the local count of
        // all widgets; getItemCount depends on this.
        this.customCount = customPS;
        e.apply();
    }

    public void setOverlayEnabled(boolean value) {
        overlayEnabled = value;
    }

    public boolean isOverlayEnabled() {
        return overlayEnabled;
    }

    public boolean containsWidgetType(int type) {
        return widgetTypes.contains(type);
    }

    /**
     * Returns true when the size differs or when any position holds a different type from the
     * table built by the last updateWidgets.
     */
    public boolean isTypesChanged(ArrayList<Integer> types) {
        int count = customTypeIds.size();

        if (types.size() != count) {
            return true;
        }

        for (int i = 0; i < count; i++) {
            if (customTypeIds.get(i) != types.get(i)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Maps a position to the widget index for a custom row by subtracting 11. For example, pos 12
     * reads customIndexes[1], and any pos below 11 returns -1. A pos past the last custom row
     * throws.
     */
    public int getCustomIndex(int pos) {
        pos = pos - 10 - 1;
        if (pos < 0) {
            return -1;
        }
        return customIndexes.get(pos);
    }

    public int getCustomType(int pos) {
        pos = pos - 10 - 1;
        if (pos < 0) {
            return -1;
        }
        return customTypeIds.get(pos);
    }

    public ArrayList<Integer> getCustomTypeIds() {
        return customTypeIds;
    }

    /**
     * With 2 output-3 or output-4 widgets this returns 13, so positions 11 and 12 are the ones
     * that getCustomIndex and getCustomType accept.
     */
    public int getItemCount() {
        return (10 + 1) + customCount;
    }

    public List<WidgetEntry> getWidgets() {
        return widgets;
    }

    /**
     * The flag is set as soon as the start request is sent, without waiting for the service to
     * run.
     */
    public void startOverlay(Context ctx) {
        Intent intent = new Intent(ctx, WindowOverlayService.class);
        ContextCompat.startForegroundService(ctx, intent);
        setOverlayEnabled(true);
    }

    public void stopOverlay(Context ctx) {
        Intent intent = new Intent(ctx, WindowOverlayService.class);
        // Uses the Application context's stopService, so the same call works from the tile, the
        // receiver and MainActivity.
        stopService(intent);
        setOverlayEnabled(false);
    }

    public String getTypeEntry(int index) {
        return typeEntries.get(index);
    }

    public String getOutputEntry(int index) {
        return outputEntries.get(index);
    }

    public int getCustomCount() {
        return customCount;
    }

    public String getCustomName() {
        return customName;
    }

    public boolean isProInstalled() {
        return proInstalled;
    }
}
