/*
 * Counts CPU cores from the sysfs present range, falling back to the runtime processor count, and
 * builds per-core cpufreq paths for reading frequency files.
 */
package cpu;

import device.info.FileUtils;

import java.util.Locale;

/** CPU核心数量 */
public class CpuCountUtils {
    public static int defaultCpuCount = 1;

    /**
     * 获取CPU核心数量
     */
    public static int countCpus() {
        boolean hasPresent = FileUtils.fileExists("/sys/devices/system/cpu/present");
        int maxCpuIdx = 0;
        if (hasPresent) {
            try {
                String cpusPresent = FileUtils.readFileText("/sys/devices/system/cpu/present");
                if (cpusPresent != null && cpusPresent.contains("-")) {
                    // A range such as "0-7" gives 7, so the count becomes 8; a lone "0" skips this
                    // and still counts 1.
                    maxCpuIdx = Integer.parseInt(cpusPresent.split("-")[1]);
                }
                maxCpuIdx += 1;
            } catch (Exception ignored) {
            }
        }
        // Zero means the file was absent or parsing threw before the increment.
        return (maxCpuIdx == 0) ? Runtime.getRuntime().availableProcessors() : maxCpuIdx;
    }

    /**
     * 获取CPU核心频率  [频率文件名称根据cpuId]
     */
    public static String readCpuFreq(int cpuId, String fileName) {
        String cpuPath = String.format(Locale.US, "/sys/devices/system/cpu/cpu%d/cpufreq/", cpuId);
        return FileUtils.readFileQuietly(cpuPath + fileName);
    }
}
