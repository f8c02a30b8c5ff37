/*
 * Holds the settings of one custom widget and writes them to SharedPreferences under keys that end
 * with the entry's list position.
 */
package app.overlay.service;

import android.content.SharedPreferences;

public class WidgetEntry {
    public static int TYPE_COMMAND = 0;
    public static int DEFAULT_TYPE = TYPE_COMMAND;
    public static int DEFAULT_OUTPUT = 0;

    public String name;
    public int type;
    public String input;
    public int output;
    public String prefix;
    public String postfix;
    public boolean root = false;
    public boolean breakLine = false;

    public WidgetEntry() {

    }
    public WidgetEntry(String name, int type, String input, int output, String prefix, String postfix, boolean root, boolean breakLine) {
        this.name = name;
        this.type = type;
        this.input = input;
        this.output = output;
        this.root = root;
        this.prefix = prefix;
        this.postfix = postfix;
        this.breakLine = breakLine;
    }

    /**
     * Falls back to "X" for a null or empty name, so save never stores an empty name.
     */
    public String getName() {
        if (name == null || name.isEmpty())
            return "X";
        return name;
    }

    /**
     * Puts eight keys with suffix k, such as "cw_name2" for k 2; it leaves committing to the
     * caller and always returns true.
     */
    public boolean save(SharedPreferences.Editor e, int k) {
        e.putString("cw_name"+k, getName());
        e.putInt("cw_type"+k, type);
        e.putInt("cw_output"+k, output);
        e.putString("cw_input"+k, input);
        e.putBoolean("cw_root"+k, root);
        e.putString("cw_prefix"+k, prefix);
        e.putString("cw_postfix"+k, postfix);
        e.putBoolean("cw_break"+k, breakLine);
        return true;
    }

    /**
     * Prefers the prefix, then the name, then "X".
     */
    public String getLabel() {
        if (prefix!=null && !prefix.isEmpty())
            return prefix;
        if (name!=null && !name.isEmpty())
            return name;
        return "X";
    }
}
