/*
 * Samples the aggregate first line of /proc/stat into busy and idle tick totals, and turns two
 * samples taken in order into a usage percentage from their differences.
 */
package cpu;

import device.info.DeviceUtils;
import device.info.FileUtils;

/** CPU 使用率 */
public class CpuUsageUtils {
    public static class CpuStat {
        public long busyTime = 0L;
        /**
         * Defaults of 0 busy and 1 idle stay in place for null or short lines.
         */
        public long idleTime = 1L;

        public CpuStat(String cpuLine) {
            if (cpuLine != null) {
                // Runs of spaces are collapsed so split yields one token per field; at least six
                // tokens are required.
                cpuLine = cpuLine.replaceAll("\\s{2,}", " ").trim();
                String[] statTokens = cpuLine.split(" ");
                if (statTokens.length > 5) {
                    String label = statTokens[0];
                    long user = DeviceUtils.parseLongOrZero(statTokens[1]);  //用户模式空间累计时间
                    long userNice = DeviceUtils.parseLongOrZero(statTokens[2]); // 具有nice属性的用户进程在用户态累计时间
                    long sys = DeviceUtils.parseLongOrZero(statTokens[3]); // 核心模式空间累计时间
                    long idle = DeviceUtils.parseLongOrZero(statTokens[4]); //   进程空闲累计时间（除I/O等待时间以外）
                    busyTime = user + userNice + sys;
                    idleTime = idle;
                }
            }
        }
    }

    /** 获取CPU使用率百分比 */
    public static int computeCpuUsage(CpuStat lastStat, CpuStat currentStat) {
        if (lastStat != null && currentStat != null) {
            long busyDelta = currentStat.busyTime - lastStat.busyTime;
            long idleDelta = currentStat.idleTime - lastStat.idleTime;
            // Example: busy 100 to 160 and idle 1000 to 1040 give 60 / 100 = 60. Equal samples
            // give 0/0, a NaN that fails both clamps and rounds to 0.
            float usagePercent = 100.0F * (busyDelta * 1.0F / (busyDelta + idleDelta));
            if (usagePercent < 0.0F) {
                usagePercent = 0.0F;
            } else if (usagePercent > 100.0F) {
                usagePercent = 100.0F;
            }
            return Math.round(usagePercent);
        }
        return -1;
    }

    /**
     * 读取 CPU 占用率 数据
     */
    public static CpuStat readCpuStat(boolean execCat) {
        String cpuStatText = null;
        if (!execCat) {
            cpuStatText = FileUtils.readFileText("/proc/stat");
        } else {
            cpuStatText = FileUtils.readSystemProperty("/proc/stat");
        }
        String[] lines = cpuStatText == null ? null : cpuStatText.split("\\r?\\n");
        // Only the first line, the summed "cpu" row, is parsed; a null read gives null.
        String line = lines == null || lines.length <= 0 ? null : lines[0];
        return line == null ? null : new CpuStat(line);
    }
}
