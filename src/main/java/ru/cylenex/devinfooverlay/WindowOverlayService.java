/*
 * Supplies the text and gauge values for each overlay or notification entry of an OverlayService,
 * keyed by an integer id. loadOverlayData dispatches on the id: ids 0 to 8 go to fixed readers for
 * CPU frequency and load, RAM, battery, GPU, refresh rate, PMIC and traffic. Ids 3, 9, 10 and ids
 * above 10 are built by appendItem from the application's widget list. Several readers keep state
 * between calls in fields, such as the previous CPU stat snapshots, the last shown core
 * frequencies, and a cache of shell command output filled by a single background executor.
 * onUpdateTick drives the periodic redraws and traffic sampling.
 */
package ru.cylenex.devinfooverlay;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.BatteryManager;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.view.Display;
import android.view.WindowManager;

import device.info.DeviceUtils;
import device.info.FileUtils;
import device.info.hardware.MemoryUtils;
import device.info.output.OutputOptions;
import device.info.hardware.PmicInfo;
import battery.BatteryInfo;
import cpu.CpuCountUtils;
import cpu.CpuLoadMonitor;
import cpu.CpuUsageUtils;
import gpu.GpuMonitor;
import app.overlay.service.OverlayService;
import app.overlay.service.TrafficMonitor;
import app.overlay.service.WidgetEntry;
import device.info.shell.ShellExecutor;
import device.info.shell.ShellSession;

import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class WindowOverlayService extends OverlayService {
    /**
     * Returned from onBind so a client in the same process can cast it to LocalBinder and reach
     * this service through getReference.
     */
    public IBinder binder = new LocalBinder();
    public String cpuFreqText = null;
    /**
     * Maps a shell command string to its last non-null output. ValueLoader writes it on the
     * executor thread and appendItem reads it on the caller's thread, hence the concurrent map;
     * this class only overwrites entries.
     */
    public ConcurrentHashMap<String, String> valueCache = new ConcurrentHashMap<>();

    /**
     * Set by every getMemoryValue call from ActivityManager's total memory in MiB. appendItem uses
     * it as the RAM gauge maximum, so it is read only after getMemoryValue has run.
     */
    public static long totalMemoryMb;
    /**
     * Returned by getBatteryCurrent below Lollipop, where the current property is not read.
     */
    public static int unknownCurrent = Integer.MAX_VALUE;
    
    public class LocalBinder extends Binder {
        public WindowOverlayService getReference() {
            return WindowOverlayService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public String getHeaderText(int entryId, Context ctx) {
        switch (entryId) {
            case 0: return "CPU";
            case 4: return "CPU";
            case 1: return "RAM";
            case 2: return "BAT";
            case 3: return "TEMP";
            case 7: return "LCD";
            case 6: return "GPU";
            case 8: return "TRAFFIC";
            case 5: return "PMIC";
            case 9: {
                DeviceInfoApplication app = DeviceInfoApplication.instance;
                String customName = app.getCustomName();
                return customName != null && !customName.isEmpty() ? customName : "OVERLAY";
            }
            default: {
                if (entryId > 10) {
                    // User-defined widget entry
                    DeviceInfoApplication app = DeviceInfoApplication.instance;
                    int widgetIndex = app.getCustomIndex(entryId);
                    if (widgetIndex >= 0) {
                        WidgetEntry widget = app.getWidgets().get(widgetIndex);
                        return widget.name;
                    }
                }
                return "";
            }
        }
    }
    
    /**
     * Holds the previous stat reading, because load is computed from the difference between two
     * readings. lastAltSnapshot plays the same role for the alternate read, readCpuStat(true).
     */
    public CpuUsageUtils.CpuStat lastSnapshot = null;
    public CpuUsageUtils.CpuStat lastAltSnapshot = null;
    /**
     * Latches once the first stat read returns null, and sysfsFailed latches once CpuLoadMonitor
     * reports a negative value. This class never resets either flag, so each source is used until
     * it fails once.
     */
    public boolean snapshotFailed = false;
    public boolean sysfsFailed = false;
    /**
     * Last result written by a background readCpuLoad; -1 until one has finished.
     */
    public int cpuLoad = -1;
    /**
     * Shared buffer reused by formatCpuLine; each result is copied out with toString.
     */
    public StringBuilder cpuBuilder = new StringBuilder();

    /**
     * Returns a load percent or -1. While the stat read works, the first call only stores a
     * baseline and returns -1, and later calls compute usage from the two latest snapshots. After
     * the stat read has failed, CpuLoadMonitor's core average is used instead. The method is
     * synchronized because refreshCpuLoadAsync may run several threads at once, and they would
     * otherwise swap snapshots mid-update.
     */
    public synchronized int readCpuLoad(boolean useAlternateMethod) {
        int result = -1;
        if (lastSnapshot == null && !snapshotFailed) {
            lastSnapshot = CpuUsageUtils.readCpuStat(false);
            if (lastSnapshot == null)
                snapshotFailed = true;
        } else if (!snapshotFailed) {
            CpuUsageUtils.CpuStat snapshot = CpuUsageUtils.readCpuStat(false);
            result = CpuUsageUtils.computeCpuUsage(lastSnapshot, snapshot);
            lastSnapshot = snapshot;
        } else if (!sysfsFailed) {
            result = CpuLoadMonitor.averageCoreUsage();
            if (result < 0)
                sysfsFailed = true;
        }

        // Runs whenever the primary path gave no value, including on the baseline call, so the
        // alternate read takes its own baseline on that same first call.
        if (result < 0 && useAlternateMethod) {
            if (lastAltSnapshot == null) {
                lastAltSnapshot = CpuUsageUtils.readCpuStat(true);
            } else {
                CpuUsageUtils.CpuStat snapshot = CpuUsageUtils.readCpuStat(true);
                result = CpuUsageUtils.computeCpuUsage(lastAltSnapshot, snapshot);
                lastAltSnapshot = snapshot;
            }
        }
        return result;
    }

    /**
     * Starts a new thread on each call. The result lands in cpuLoad later, so the callers below
     * read a value from an earlier run.
     */
    public void refreshCpuLoadAsync(final boolean useAlternateMethod) {
        Thread t = new Thread(new Runnable() {
            public void run() {
                cpuLoad = readCpuLoad(useAlternateMethod);
            }
        });
        t.start();
    }

    /**
     * Returns the load stored by a previous refresh, not the one just started, and -1 until some
     * refresh has finished.
     */
    public int refreshCpuLoad(boolean useAlternateMethod) {
        refreshCpuLoadAsync(useAlternateMethod);
        return cpuLoad;
    }

    public String getCpuLoadText(boolean useAlternateMethod) {
        refreshCpuLoadAsync(useAlternateMethod);
        // Passing -1 as the frequency leaves out the MHz line, so only the percent is shown.
        return formatCpuLine(cpuLoad, -1);
    }

    public boolean pmicChecked = false;
    public boolean pmicMtPresent = false;
    public boolean regulatorPresent = false;

    /**
     * Probes only once which PMIC source exists, checking the regulator class only when the
     * mt-pmic platform directory is absent. The cached flags then send later calls straight to the
     * matching PmicInfo appender. With neither directory present the result is an empty string.
     */
    public String getPmicText() {
        if (!pmicChecked) {
            pmicMtPresent = device.info.FileUtils.fileExists("/sys/devices/platform/mt-pmic/");
            if (!pmicMtPresent)
                regulatorPresent = device.info.FileUtils.fileExists("/sys/class/regulator/");
            pmicChecked = true;
        }
        StringBuilder pmicBuilder = new StringBuilder();
        if (pmicMtPresent) {
            PmicInfo.appendMtPmic(pmicBuilder);
        } else if (regulatorPresent) {
            PmicInfo.appendRegulators(pmicBuilder);
        }
        return pmicBuilder.toString();
    }

    /**
     * A positive frequency writes a line such as 1200 MHz, 0 writes a dash, and a negative value
     * omits that line; the newline is added only when the first line was written. Example: (45,
     * 1200) gives "1200 MHz\n45 %", and (5, -1) gives "5 % " with padding.
     */
    public final String formatCpuLine(int loadPercent, int freqMHz) {
        cpuBuilder.setLength(0);
        if (freqMHz > 0) {
            if (freqMHz > 0) { cpuBuilder.append(freqMHz); cpuBuilder.append(" "); }
            cpuBuilder.append("MHz");
        } else if (freqMHz == 0) {
            cpuBuilder.append("-");
        }
        if (cpuBuilder.length() > 0)
            cpuBuilder.append("\n");
        appendPercent(cpuBuilder, loadPercent);
        // Loads below 10 get a trailing space, including the dash printed for zero or negative
        // loads.
        if (loadPercent < 10)
            cpuBuilder.append(" ");
        return cpuBuilder.toString();
    }

    /**
     * Option 61 reads the GPU frequency preference and 62 the GPU load preference; any other id
     * counts as off.
     */
    public boolean isGpuOptionEnabled(int optionId, SharedPreferences prefs) {
        switch (optionId) {
            case 61:
                return prefs.getBoolean("show_gpu_freq", false);
            case 62:
                return prefs.getBoolean("show_gpu_load", false);
            default:
                return false;
        }
    }

    public String getGpuText(boolean useAlternateMethod) {
        boolean showLoad = isGpuOptionEnabled(62, prefs);
        boolean showFreq = isGpuOptionEnabled(61, prefs);
        // A disabled metric is passed as load -2 or frequency -1, so formatCpuLine prints a dash
        // for the load and omits the MHz line.
        int load = showLoad ? GpuMonitor.getGpuBusy(useAlternateMethod) : -2;
        int freq = showFreq ? GpuMonitor.getGpuFreq(useAlternateMethod) : -1;
        return formatCpuLine(load, freq);
    }

    /**
     * Builds the level and voltage lines from BatteryInfo's static fields. On Lollipop and later a
     * third line holds the current, with the sign written by hand because only the magnitude is
     * formatted. Example: -350 becomes "-" followed by formatMilliamps(350, divider).
     */
    public String getBatteryText(Context context) {
        StringBuilder sb = new StringBuilder();
        sb.append(String.valueOf(BatteryInfo.batteryLevel) + " %");
        sb.append("\n");
        sb.append(String.valueOf(BatteryInfo.batteryVoltage) + " mV");

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            long current = getBatteryCurrent(context);
            sb.append("\n");
            String sign = "+";
            if (current < 0) {
                current *= -1;
                sign = "-";
            }
            sb.append(sign);
            sb.append(BatteryInfo.formatMilliamps(current, OverlayService.chargeSpeedUnitDivider));
        }
        return sb.toString();
    }
    
    /**
     * With what equal to 0 it returns the available amount from MemoryUtils; any other value
     * returns totalMemoryMb minus that amount. The ActivityManager is looked up once and kept in
     * the activityManager field.
     */
    public long getMemoryValue(Context context, int what) {
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        if (activityManager == null) {
            activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        }
        activityManager.getMemoryInfo(mi);

        long available = MemoryUtils.availableMemory(mi);

        long totalMem = mi.totalMem;
        // Integer division turns bytes into MiB, e.g. 3221225472 bytes gives 3072.
        totalMemoryMb = totalMem / 1024 / 1024;

        if (what == 0)
            return available;
        else
            return totalMemoryMb - available;

    }
    
    public String getMemoryText(Context context, int what) {
        return "" + getMemoryValue(context, what);
    }
   
    /**
     * Returns a dash until updateTraffic has created the monitor, which it does only while
     * showTraffic is set.
     */
    public String getTrafficText() {
        if (trafficMonitor != null) {
            StringBuilder sb = new StringBuilder();
            sb.append("DL");
            sb.append(" ");
            trafficMonitor.appendRxSpeed(sb);
            sb.append("\n");
            sb.append("UL");
            sb.append(" ");
            trafficMonitor.appendTxSpeed(sb);
            return sb.toString();
        }
        return "-";
    }
    
    /**
     * Rounds the display's refresh rate, e.g. 59.94 becomes "60 Hz". A null display or a
     * non-positive rate gives a dash.
     */
    public String getRefreshRateText(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        String result = null;
        if (display != null) {
            float refreshRate = display.getRefreshRate();
            if (refreshRate > 0) {
                result = String.valueOf(Math.round(refreshRate)) + " Hz";
            }
        }
        return result == null ? "-" : result;
    }

    public void readCpuFrequencies(int numCores) {
        // Min and max are read only on the first pass, while cpuMinFreqs is empty, so each list
        // holds one value per core.
        boolean firstRead = cpuMinFreqs.isEmpty();
        // Writes one slot per core into cpuFreqs, which needs at least numCores entries.
        for (int i = 0; i < numCores; i++) {
            String freqText = CpuCountUtils.readCpuFreq(i, "scaling_cur_freq");
            // Falls back to cpuinfo_cur_freq when scaling_cur_freq gives no text.
            if (freqText == null) freqText = CpuCountUtils.readCpuFreq(i, "cpuinfo_cur_freq");
            int freq = DeviceUtils.parseClampedInt(freqText);
            cpuFreqs[i] = freq;
            if (firstRead) {
                int minFreq = DeviceUtils.parseClampedInt(CpuCountUtils.readCpuFreq(i, "cpuinfo_min_freq"));
                int maxFreq = DeviceUtils.parseClampedInt(CpuCountUtils.readCpuFreq(i, "cpuinfo_max_freq"));
                cpuMinFreqs.add(minFreq);
                cpuMaxFreqs.add(maxFreq);
            }
        }
    }

    /**
     * Compares the latest reading with what getCpuText last displayed; any core that differs
     * causes a rebuild.
     */
    public boolean hasCpuChanged(int numCores) {
        for (int i = 0; i < numCores; i++) {
            if (cpuFreqs[i] != shownCpuFreqs[i]) return true;
        }
        return false;
    }

    /**
     * With no change in overlay mode, it returns the cached text and clears data.enabled, which
     * loadOverlayData returns, so the caller gets false. In notification mode the text is always
     * rebuilt. Each core gives one line, and a zero or negative frequency shows as a dash, e.g.
     * [1800, 0] gives "1800\n-".
     */
    public String getCpuText(OverlayData data) {
        int numCores = CpuCountUtils.defaultCpuCount;
        readCpuFrequencies(numCores);

        if (hasCpuChanged(numCores) || showAsNotification) {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < numCores; i++) {
                int freq = cpuFreqs[i];
                if (i > 0) sb.append("\n");
                if (freq > 0) {
                    sb.append(freq);
                } else {
                    sb.append("-");
                }
                // Records the shown value, so the next hasCpuChanged compares against it.
                shownCpuFreqs[i] = freq;
            }
            cpuFreqText = sb.toString();
        } else {
            if (data != null)
                data.enabled = false;
        }
        return cpuFreqText;
    }

    /**
     * A null path adds nothing.
     */
    public void appendSensor(String path, String label, boolean useAlternateMethod, StringBuilder sb) {
        if (path != null) {
            double temp = readSensorValue(path, useAlternateMethod);
            appendValue(temp, label, sb, "\n");
        }
    }

    /**
     * Writes the CPU, GPU and battery temperature lines in that order, separated by newlines.
     */
    public void appendCpuAndGpu(boolean useAlternateMethod, StringBuilder sb) {
        appendSensor(OutputOptions.cpuTempPath, "CPU", useAlternateMethod, sb);
        appendSensor(OutputOptions.gpuTempPath, "GPU", useAlternateMethod, sb);
        appendSection("BAT", sb);
    }

    /**
     * Reads the file directly first. It goes through ShellExecutor only when that read returns
     * null and useAlternateMethod is set.
     */
    public double readSensorValue(String path, boolean useAlternateMethod) {
        String str = FileUtils.readFileQuietly(path);
        if (str == null && useAlternateMethod) {
            str = ShellExecutor.readFile(path);
        }
        return DeviceUtils.parseFrequency(str);
    }

    /**
     * Non-positive readings are skipped, separator included, so a sensor with no reading leaves no
     * empty line. The separator is written only when sb already has content, and a null label
     * prints just the temperature.
     */
    public void appendValue(double temp, String label, StringBuilder sb, String separator) {
        if (temp > 0) {
            if (sb.length() > 0) sb.append(separator);
            if (label != null) {
                sb.append(label);
                sb.append(" ");
            }
            sb.append(DeviceUtils.formatTemperature(temp, tempInFahrenheit));
        }
    }

    /**
     * Writes nothing when deviceNoBattery is set. A non-positive battery temperature prints a
     * dash; otherwise the value passes through DeviceUtils.normalizeFrequency before being
     * formatted in the chosen unit.
     */
    public void appendSection(String label, StringBuilder sb) {
        if (!deviceNoBattery) {
            int tempMilli = BatteryInfo.batteryTemperature;
            if (sb.length() > 0) sb.append("\n");
            sb.append(label);
            sb.append(" ");
            sb.append(tempMilli > 0 ? DeviceUtils.formatTemperature(DeviceUtils.normalizeFrequency(tempMilli), tempInFahrenheit) : "-");
        }
    }

    /**
     * Zero and negative values print a dash, e.g. 0 gives "-" and 37 gives "37 %".
     */
    public final void appendPercent(StringBuilder sb, int value) {
        if (value > 0) {
            sb.append(value);
            sb.append(" ");
            sb.append("%");
        } else {
            sb.append("-");
        }
    }

    /**
     * The raw BATTERY_PROPERTY_CURRENT_NOW reading is negated unless invertChargeSpeed is set, so
     * that flag decides which direction counts as positive. The BatteryManager is fetched once and
     * kept in its field.
     */
    public long getBatteryCurrent(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
            return unknownCurrent;
        if (batteryManager == null)
            batteryManager = (BatteryManager) context.getSystemService(Context.BATTERY_SERVICE);
        long current = batteryManager.getLongProperty(BatteryManager.BATTERY_PROPERTY_CURRENT_NOW);
        if (!OverlayService.invertChargeSpeed) {
            current *= -1;
        }
        return current;
    }

    /**
     * Appends each widget that belongs to overlay id. Ids 9, 3 and 10 select widgets whose output
     * is 1, 2 or 5. Ids above 10 select the one widget whose list position equals
     * getCustomIndex(id). Any other id applies no filter. Type 1 reads a named sensor, type 2 a
     * built-in metric, and TYPE_COMMAND shows cached shell output.
     */
    public void appendItem(StringBuilder sb, Context context, int id) {
        DeviceInfoApplication app = DeviceInfoApplication.instance;
        int widgetType = -1;
        if (id == 9) widgetType = 1;
        else if (id == 3) widgetType = 2;
        else if (id == 10) widgetType = 5;

        List<WidgetEntry> widgets = app.getWidgets();
        String customName = app.getCustomName();
        boolean hasCustomName = customName != null && !customName.isEmpty();
        boolean isPmic = id == 10;
        int itemIndex = app.getCustomIndex(id);
        int i = 0;

        for (WidgetEntry widget : widgets) {
            int type = widget.type;
            int widgetCategory = widget.output;
            String widgetName = widget.getLabel();
            String label = widget.prefix;
            String postfix = widget.postfix;
            boolean linebreak = widget.breakLine;
            // An entry of category 3 or 4 hides the labels of itself and all following entries
            hasCustomName |= !hasCustomName && (widgetCategory == 3 || widgetCategory == 4);
            // For the PMIC overlay the prefix serves as the label. When the prefix is empty the
            // widget name is used instead, but hasCustomName is set, so that label and every later
            // one are suppressed. Other overlays always label with the widget name.
            if (isPmic) {
                if (label == null || label.isEmpty()) {
                    label = widgetName;
                    hasCustomName = true;
                }
            } else {
                label = widgetName;
            }
            // PMIC entries without breakLine are joined by spaces; everything else starts a new
            // line.
            String separator = isPmic && !linebreak ? " " : "\n";

            // i counts every widget, matched or not, so it stays equal to the list position that
            // getCustomIndex refers to. That is why each branch increments i before continue.
            boolean matched = id > 10 ? (i == itemIndex) : !(widgetType >= 0 && widgetCategory != widgetType);
            if (!matched) { i++; continue; }

            if (type == 1) {
                String sensorName = widget.input;
                int sensorIndex = -1;
                // Finds the position of the widget's input among sensorNames, the index
                // getSensorPath expects. An unknown name leaves -1 and adds nothing.
                Iterator<String> names = OutputOptions.sensorNames.iterator();
                for (int j = 0; names.hasNext(); j++) {
                    if (names.next().equals(sensorName)) {
                        sensorIndex = j;
                        break;
                    }
                }
                if (sensorIndex >= 0) {
                    String path = OutputOptions.getSensorPath(sensorIndex);
                    if (path != null) {
                        double temp = readSensorValue(path, widget.root);
                        int temperature = (int) Math.round(temp);
                        // Feeds the rounded reading to the gauge on a fixed 0 to 100 range, e.g.
                        // 41.6 becomes 42.
                        updateOverlayValue(id, temperature, 0, 100);
                        if (hasCustomName) label = null;
                        appendValue(temp, label, sb, separator);
                    }
                }
                i++;
                continue;
            }

            if (type == 2) {
                String internalName = widget.input;
                // A widget without an input is skipped before any separator or label is written.
                if (internalName == null) { i++; continue; }
                if (sb.length() > 0) sb.append(separator);
                if (!hasCustomName) {
                    sb.append(label);
                    sb.append(" ");
                }

                List<String> internalEntries = DeviceInfoApplication.instance.getBuiltInEntries();
                // The position of the input name among the built-in entries selects the metric
                // below. A missing name or a null list gives -1. Index 8 below Lollipop appends
                // nothing beyond the label and postfix.
                int entryIndex = internalEntries != null ? internalEntries.indexOf(internalName) : -1;

                if (entryIndex == WidgetEntry.DEFAULT_TYPE) {
                    long free = getMemoryValue(context, 0);
                    updateOverlayValue(id, (int) free, 0, (int) totalMemoryMb);
                    sb.append(free);
                } else if (entryIndex == 1) {
                    long used = getMemoryValue(context, 1);
                    updateOverlayValue(id, (int) used, 0, (int) totalMemoryMb);
                    sb.append(used);
                } else if (entryIndex == 2) {
                    // Uses the load from an earlier background read. A -1 is clamped to 0, which
                    // appendPercent prints as a dash.
                    int load = refreshCpuLoad(widget.root);
                    if (load < 0) load = 0;
                    setOverlayValue(id, load);
                    appendPercent(sb, load);
                } else if (entryIndex == 3) {
                    // Appends no text; it refreshes the per-core frequencies and passes them, with
                    // the per-core min and max lists, to updateProgressSeries.
                    readCpuFrequencies(CpuCountUtils.defaultCpuCount);
                    updateProgressSeries(id, cpuFreqs, cpuMinFreqs, cpuMaxFreqs);
                } else if (entryIndex == 4) {
                    int load = GpuMonitor.getGpuBusy(widget.root);
                    if (load < 0) load = 0;
                    setOverlayValue(id, load);
                    appendPercent(sb, load);
                } else if (entryIndex == 5) {
                    int freq = GpuMonitor.getGpuFreq(widget.root);
                    if (freq < 0) freq = 0;
                    setOverlayValue(id, freq);
                    if (freq > 0) {
                        sb.append(freq);
                        sb.append(" ");
                        sb.append("MHz");
                    } else {
                        sb.append("-");
                    }
                } else if (entryIndex == 6) {
                    // The text keeps the raw voltage, while the gauge value is raised to the 3500
                    // lower end of its 3500 to 5000 range, e.g. 3400 shows "3400 mV" but feeds
                    // 3500.
                    int voltage = BatteryInfo.batteryVoltage;
                    String voltageText = String.valueOf(voltage) + " mV";
                    if (voltage < 3500) voltage = 3500;
                    updateOverlayValue(id, voltage, 3500, 5000);
                    sb.append(voltageText);
                } else if (entryIndex == 7) {
                    int batteryLevel = BatteryInfo.batteryLevel;
                    if (batteryLevel < 0) batteryLevel = 0;
                    updateOverlayValue(id, batteryLevel, 0, 100);
                    sb.append(batteryLevel);
                    sb.append("%");
                } else if (entryIndex == 8 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    // Widens the gauge range so it holds the current. The value is truncated to
                    // hundreds, padded by 100 each way, and combined with the stored min and max.
                    // Example: -1234 aligns to -1200, so the range covers at least -1300 to -1100.
                    int minCurrent = getMinValue(id);
                    int maxCurrent = getMaxValue(id);
                    long rawCurrent = getBatteryCurrent(context);
                    int sign = 1;
                    if (rawCurrent < 0) {
                        rawCurrent *= -1;
                        sign = -1;
                    }
                    // The sign is stripped before computeRate and reapplied after, so the
                    // conversion sees only the magnitude.
                    double current = sign * BatteryInfo.computeRate(rawCurrent, OverlayService.chargeSpeedUnitDivider);
                    int currentMas = (int) current;
                    int alignedCurrent = (currentMas / 100) * 100;
                    updateOverlayValue(id, currentMas,
                            Math.min(minCurrent, alignedCurrent - 100),
                            Math.max(maxCurrent, alignedCurrent + 100));
                    // Formats the magnitude with divider 1, because chargeSpeedUnitDivider was
                    // already passed to computeRate, and writes the sign by hand.
                    String currentText = BatteryInfo.formatMilliamps(Math.abs(currentMas), 1);
                    if (sign < 0) sb.append("-");
                    sb.append(currentText);
                }

                if (postfix != null) sb.append(postfix);
                i++;
                continue;
            }

            if (type == WidgetEntry.TYPE_COMMAND) {
                String command = widget.input;
                if (command == null || command.isEmpty()) { i++; continue; }
                // Shows the output cached from an earlier run and queues a fresh run of the
                // command, so new output appears one render later. The first render shows only the
                // label and postfix.
                String value = valueCache.get(command);
                loadValueAsync(command, widget.root);
                if (sb.length() > 0) sb.append(separator);
                if (!hasCustomName) {
                    sb.append(label);
                    sb.append(" ");
                    sb.append(" ");
                }
                if (value != null) sb.append(value);
                if (postfix != null) sb.append(postfix);
            }

            i++;
        }
    }

    /**
     * Created lazily by updateTraffic, so it stays null while traffic display is off.
     */
    public TrafficMonitor trafficMonitor = null;

    public void updateTraffic() {
        if (!showTraffic)
            return;
        if (trafficMonitor == null)
            trafficMonitor = new TrafficMonitor();
        trafficMonitor.update();
    }

    @Override
    public void onUpdateTick() {
        Context context = getBaseContext();
        long now = System.currentTimeMillis();
        if (!showAsNotification) {
            if (now > lastRxBytes + wmRefreshInterval) {
                refreshOverlays(context);
                lastRxBytes = now;
            }
        } else {
            if (now > lastTxBytes + refreshInterval) {
                showForegroundNotification();
                lastTxBytes = now;
            }
        }
        updateTraffic();
    }

    @Override
    public boolean isOverlayEnabled(int id, SharedPreferences prefs) {
        switch (id) {
            case 0: return prefs.getBoolean("show_cpu", false);
            case 4: return prefs.getBoolean("show_cpu_load", false);
            case 1: return prefs.getBoolean("show_ram", false);
            case 2: return prefs.getBoolean("show_bat", false);
            case 3: return prefs.getBoolean("show_temp", false);
            case 6: return isGpuOptionEnabled(62, prefs) || isGpuOptionEnabled(61, prefs);
            case 8: return prefs.getBoolean("show_traffic", false);
            case 7: return prefs.getBoolean("show_refresh_rate", false);
            case 5: return prefs.getBoolean("show_pmic", false);
            case 9: return DeviceInfoApplication.instance.containsWidgetType(1);
            case 10: return DeviceInfoApplication.instance.containsWidgetType(5);
            default: {
                if (id > 10) {
                    int customIndex = id - 10 - 1;
                    return customIndex < DeviceInfoApplication.instance.getCustomCount();
                }
                return false;
            }
        }
    }
    
    /**
     * Runs one shell command and caches its output under the command string. When inNotification
     * is true it uses ShellExecutor's instance. Otherwise it reuses ShellExecutor.session,
     * replacing it when that session is missing, closed or failed, and closing a failed session
     * that is still open. A null result keeps the previous cached value.
     */
    public class ValueLoader implements Runnable {

        public boolean inNotification;
        public String key;

        public ValueLoader(String key, boolean inNotification) {
            this.key = key;
            this.inNotification = inNotification;
        }

        @Override
        public void run() {
            String value;
            if (inNotification) {
                value = ShellExecutor.getInstance().run(key);
            } else {
                ShellSession session = ShellExecutor.session;
                if (session == null || session.closed || session.failed) {
                    if (session != null && !session.closed) {
                        session.close();
                    }
                    session = new ShellSession();
                    ShellExecutor.session = session;
                }
                value = ShellExecutor.session.run(key);
            }

            if (value != null) {
                valueCache.put(key, value);
            }
        }
        
    }

    /** One worker runs the loaders in turn, so they share one thread and one shell session. */
    public static final ExecutorService loaderExecutor = Executors.newSingleThreadExecutor();

    /**
     * Empty commands are ignored. Each call queues its own run, even when the same command is
     * already waiting on the single worker.
     */
    public void loadValueAsync(String key, boolean inNotification) {
        if (key.isEmpty())
            return;
        ValueLoader loader = new ValueLoader(key, inNotification);
        loaderExecutor.execute(loader);
    }
    
    @Override
    public boolean loadOverlayData(OverlayData info, int id, Context context, boolean inNotification) {
        info.enabled = true;
        info.text = "";

        switch (id) {
        case 0:
            info.text = getCpuText(info);
            break;
        case 1:
            info.text = getMemoryText(context, 0);
            break;
        case 2:
            info.text = getBatteryText(context);
            break;
        case 6:
            info.text = getGpuText(inNotification);
            break;
        case 7:
            info.text = getRefreshRateText(context);
            break;
        case 5:
            info.text = getPmicText();
            break;
        case 4:
            info.text = getCpuLoadText(inNotification);
            break;
        case 8:
            info.text = getTrafficText();
            break;
        default:
        }
        if (id >= 9 || id == 3) {
            StringBuilder sb = new StringBuilder();
            if (id == 3) {
                appendCpuAndGpu(inNotification, sb);
            }
            appendItem(sb, context, id);
            info.text = sb.toString();
        }
        return info.enabled;
    }

}
