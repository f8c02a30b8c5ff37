package common.util.text.path;

public class SysfsPathBuilder {
    /** Joins a folder and a name with one slash between them. */
    public static String build(String dir, String name) {
        return dir.endsWith("/") ? dir + name : dir + "/" + name;
    }
}
