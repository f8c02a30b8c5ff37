/*
 * Reads GPU load and current GPU frequency, choosing a source by the numeric vendor code in
 * SocDetector.socVendor. Vendor 3 reads kgsl-3d0 files through GpuSysfsUtils; vendor 1 parses
 * /proc/gpufreq, then /proc/gpufreqv2 output; vendor 5 reads /sys/kernel/gpu nodes through
 * GpuNodeReader, caching which clock file worked in GpuNodeReader.gpuClockSource. Any other vendor
 * gets -1 for load and 0 for frequency. The boolean argument is passed on to the readers to allow
 * a shell-based read.
 */
package gpu;

import device.info.DeviceUtils;
import device.info.FileUtils;
import device.info.SocDetector;
import device.info.shell.ShellExecutor;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class GpuMonitor {
    /** 获取GPU负载 */
    public static int getGpuBusy(boolean shouldExec) {
        int gpuLoad = -1;
        // Adreno
        boolean isQcGpu = SocDetector.socVendor == 3;
        if (isQcGpu) {
            String filePath = "gpubusy";
            String busyText = GpuSysfsUtils.readGpuFile(filePath, shouldExec);
            if (busyText != null) {
                String[] gpuTokens = busyText.split(" ");
                long totalTime = DeviceUtils.parseLongOrZero(gpuTokens[0]);
                long busyTime = DeviceUtils.parseLongOrZero(gpuTokens[1]);
                // The first token is divided by the second and scaled to percent, so "300 1000"
                // gives 30; a zero second token yields 0 instead of dividing by zero.
                gpuLoad = (busyTime == 0L) ? 0 : Math.round((1.0F * totalTime / busyTime) * 100.0F);
            }
            return gpuLoad;
        }

        boolean isMtkGpu = SocDetector.socVendor == 5;
        if (isMtkGpu) {
            String loadText = GpuNodeReader.readGpuSysNode("gpu_busy", shouldExec);
            // An absent gpu_busy node reports -1, the same as unsupported vendors.
            gpuLoad = (loadText != null) ? DeviceUtils.decodeInt(loadText) : -1;
            return gpuLoad;
        }

        return gpuLoad;
    }

    /** 获取GPU频率 */
    public static int getGpuFreq(boolean execCat) {
        int freq = 0;
        // Adreno
        if (SocDetector.socVendor == 3) {
            String clkText = GpuSysfsUtils.readGpuFile("gpuclk", execCat);
            if (clkText != null && !clkText.isEmpty()) {
                freq = DeviceUtils.parseClampedInt(clkText);
            }
            // A zero, either from an empty gpuclk or from parseClampedInt, triggers one more read
            // from devfreq/cur_freq.
            if (freq == 0) {// 回退到 devfreq/cur_freq
                freq = DeviceUtils.parseClampedInt(FileUtils.readFileOrProperty("/sys/class/kgsl/kgsl-3d0/" + "devfreq/cur_freq", execCat));
            }
            return freq;
        }
        // MTK
        boolean mtkGpuVendor = SocDetector.socVendor == 1;
        if (mtkGpuVendor) {
            // A positive flag makes the vendor-1 path return 0 without touching any file.
            if (GpuFreqState.gpuFreqUnsupported > 0) {
                return freq;
            }
            String gpufreqDump = "gpufreq_var_dump";
            String freqDumpText = FileUtils.readFileOrProperty("/proc/gpufreq/" + gpufreqDump, execCat);
            if (freqDumpText != null && !freqDumpText.isEmpty()) {
                int freqValue = 0;
                String[] freqLines = freqDumpText.split("\n");
                for (String line : freqLines) {
                    String gpuFreqRegex = String.format("(%s|%s)", "g_freq_new_init_keep", "g_cur_gpu_freq");
                    // Group 2 is the digits after either key, e.g. "g_cur_gpu_freq = 500000" gives
                    // 500000; only the first matching line counts.
                    Pattern pattern = Pattern.compile(gpuFreqRegex + "\\s+=\\s+(\\d+)");
                    Matcher matcher = pattern.matcher(line);
                    if (matcher.find()) {
                        freqValue = DeviceUtils.parseClampedInt(matcher.group(2));
                        break;
                    }
                }
                freq = freqValue;
            }

            // Zero or negative from the old dump, or no dump at all, falls through to the
            // gpufreqv2 status query.
            if (freq <= 0) {//新版
                freq = 0;
                String gpufreqV2Path = "/proc/gpufreqv2/";
                String freqStatusText = null;
                String gpufreqStatus = "cat " + gpufreqV2Path + "gpufreq_status" + " | " + "grep OPP";
                if (execCat) {
                    freqStatusText = ShellExecutor.getInstance().execute(gpufreqStatus);
                } else {
                    StringBuilder resultLines = new StringBuilder();
                    try {
                        Process proc = Runtime.getRuntime().exec(gpufreqStatus);
                        proc.waitFor();
                        BufferedReader reader = new BufferedReader(new InputStreamReader(proc.getInputStream()));
                        String lineX;
                        // Output lines are rejoined with newline separators so the parsing below
                        // sees one line per output line.
                        for (int cnt = 0; (lineX = reader.readLine()) != null; cnt++) {
                            if (cnt != 0) {
                                resultLines.append("\n");
                            }
                            resultLines.append(lineX);
                        }
                        freqStatusText = resultLines.toString();
                    } catch (Exception e2) {
                        e2.printStackTrace();
                    }
                }

                boolean validFreq = (freqStatusText != null) && !freqStatusText.isEmpty();
                if (!validFreq) {
                    return freq;
                }
                try {//解析结果到 freq
                    int startPos;
                    if ((startPos = freqStatusText.indexOf("[GPU")) >= 0) {
                        Matcher matcher2 = Pattern.compile("\\[GPU\\s+OPP\\]\\s+").matcher(freqStatusText);
                        if (matcher2.find()) {
                            int gpuOppPos = matcher2.start();
                            // Appending a newline lets a "[GPU OPP]" entry on the last line still
                            // find an end.
                            int endLine = (freqStatusText + "\n").indexOf("\n", gpuOppPos);
                            if (endLine != -1) {
                                String gpuOppValue = freqStatusText.substring(gpuOppPos, endLine);
                                // Accepts "freq = n", "Freq: n" and similar spacing; e.g. "[GPU
                                // OPP] idx: 2, Freq: 650000" gives 650000.
                                String expLogRegex = "([Ff]req)\\s*[=:]\\s+(\\d+)";
                                Matcher freqMatcher = Pattern.compile(expLogRegex).matcher(gpuOppValue);
                                if (freqMatcher.find()) {
                                    freq = DeviceUtils.parseClampedInt(freqMatcher.group(2));
                                }
                            }
                        }
                    }
                } catch (Exception exp) {
                }

            }
            return freq;
        }
        // MTK END

        boolean isUnisocGpu = (SocDetector.socVendor == 5);
        if (isUnisocGpu) {
            // A cached source of 0 or 1 skips probing; -1 means no clock file has yet returned a
            // positive value.
            if (GpuNodeReader.gpuClockSource >= 0) {
                freq = GpuNodeReader.readGpuClock(execCat, GpuNodeReader.gpuClockSource);
            } else {
                int resId = 0;
                freq = GpuNodeReader.readGpuClock(execCat, resId);
                // gpu_clock is tried first, then clock; whichever reads positive is cached, and if
                // neither does the cache stays -1 so the next call probes again.
                if (freq <= 0) {
                    resId = 1;
                    freq = GpuNodeReader.readGpuClock(execCat, resId);
                    if (freq > 0) {
                        GpuNodeReader.gpuClockSource = resId;
                    }
                } else {
                    GpuNodeReader.gpuClockSource = resId;
                }
            }
        }
        return freq;
    }
}
