package device.info.output;

import android.content.SharedPreferences;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import common.util.text.path.SysfsPathBuilder;
import device.info.DeviceUtils;
import device.info.FileUtils;
import device.info.shell.ShellExecutor;
import device.info.shell.ShellSession;

/**
 * The thermal sensors under /sys/class/thermal and the temperature sources chosen from them. A
 * sensor's value (its id) is its position plus one; "-100" means none.
 */
public class OutputOptions {
    public static final String NONE = "-100";

    public static String thermalPath = "/sys/class/thermal/";

    public static OutputOptions current = null;

    /** Each sensor's type, as widgets store it. */
    public static final List<String> names = new CopyOnWriteArrayList<>();
    public static final List<String> sensorNames = names;
    /** Each sensor's zone and type, as the settings list shows it. */
    public static final List<String> labels = new CopyOnWriteArrayList<>();
    public static final List<String> values = new CopyOnWriteArrayList<>();
    public static final List<String> paths = new CopyOnWriteArrayList<>();

    public static volatile String cpuTempPath = null;
    public static volatile String gpuTempPath = null;

    public static synchronized void init(SharedPreferences prefs) {
        current = new OutputOptions();
        applyPreferences(prefs);
    }

    public static void setRootEnabled(boolean enabled) {
        if (ShellExecutor.useRoot != enabled) {
            ShellExecutor.useRoot = enabled;
            // The open shell keeps its mode, so the next command starts a new one.
            ShellSession session = ShellExecutor.session;
            if (session != null) {
                session.close();
            }
        }
    }

    /** Scans the sensors and takes the CPU and GPU sources from the preferences. */
    public static synchronized void applyPreferences(SharedPreferences prefs) {
        scanSensors();
        getCpuTempPath(parseSensorId(prefs.getString("cpu_temp_sensor", NONE)));
        getGpuTempPath(parseSensorId(prefs.getString("gpu_temp_sensor", NONE)));
    }

    public static void scanSensors() {
        names.clear();
        labels.clear();
        values.clear();
        paths.clear();
        for (int zone = 0; ; zone++) {
            String dir = SysfsPathBuilder.build(thermalPath, "thermal_zone" + zone);
            if (!FileUtils.fileExists(dir)) {
                break;
            }
            String type = FileUtils.readFileQuietly(SysfsPathBuilder.build(dir, "type"));
            if (type == null && ShellExecutor.useRoot) {
                type = ShellExecutor.readFile(SysfsPathBuilder.build(dir, "type"));
            }
            if (type == null || type.isEmpty()) {
                type = "thermal_zone" + zone;
            }
            names.add(type);
            labels.add(zone + ": " + type);
            paths.add(SysfsPathBuilder.build(dir, "temp"));
            values.add(String.valueOf(paths.size()));
        }
    }

    /** A sensor id as the lists store it; text that is no number gives -1. */
    public static int parseSensorId(String id) {
        return id == null ? -1 : DeviceUtils.decodeInt(id);
    }

    /** The temperature file of the sensor at index, or null. */
    public static String getSensorPath(int index) {
        return index >= 0 && index < paths.size() ? paths.get(index) : null;
    }

    public static String getCpuTempPath(int id) {
        cpuTempPath = getSensorPath(id - 1);
        return cpuTempPath;
    }

    public static String getGpuTempPath(int id) {
        gpuTempPath = getSensorPath(id - 1);
        return gpuTempPath;
    }
}
