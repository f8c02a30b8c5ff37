/*
 * Averages per-core busy percentages parsed from the core_ctl global_state text, returning -1 when
 * the file is unreadable or any core's entry is missing.
 */
package cpu;

import device.info.DeviceUtils;
import device.info.FileUtils;

/** CPU负载核状态 */
public class CpuLoadMonitor {
    /**
     * 获取每个核的平均负载百分比
     *   提供API去获取CPU 每个CPU核负载  【部分手机支持】
     */
    public static int averageCoreUsage() {
        String globalState = FileUtils.readFileQuietly("/sys/devices/system/cpu/cpu0/core_ctl/global_state");
        if (globalState != null) {
            int eachCpuNum = CpuCountUtils.countCpus();
            int totalCpuNum = 0;
            int sTotal = 0;
            // Stops at the first core whose "CPUj" label or "usy%: " field is absent, which leaves
            // totalCpuNum short and forces -1.
            for (int j = 0; j < eachCpuNum; j++) {
                int eachCpuPos = globalState.indexOf("CPU" + j);
                if (eachCpuPos == -1) {
                    break;
                }
                int usyPos = globalState.indexOf("usy%: ", eachCpuPos);
                if (usyPos == -1) {
                    break;
                }
                int usyEnd = usyPos + "usy%: ".length();
                int lineEnd = globalState.indexOf("\n", usyEnd);
                if (lineEnd != -1 && usyEnd < lineEnd) {
                    String usyStr = globalState.substring(usyEnd, lineEnd);
                    sTotal += DeviceUtils.decodeInt(usyStr);
                    totalCpuNum += 1;
                }
            }
            // Integer division truncates before rounding: 10, 20, 30 and 41 on four cores give 101
            // / 4 = 25.
            return (totalCpuNum == eachCpuNum) ? Math.round(sTotal / eachCpuNum) : -1;
        }
        return -1;
    }

}
