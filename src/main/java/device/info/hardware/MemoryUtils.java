/*
 * Turns the byte count in ActivityManager.MemoryInfo into whole mebibytes, rounding down.
 */
package device.info.hardware;

import android.app.ActivityManager;

public class MemoryUtils {
    /** Available memory in MB. */
    public static long availableMemory(ActivityManager.MemoryInfo mi) {
        return mi.availMem / 1024 / 1024;
    }
}
