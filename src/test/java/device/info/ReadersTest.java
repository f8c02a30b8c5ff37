/*
 * Robolectric tests of the readers against the host's own /proc and /sys files, against absent
 * nodes and against temporary folders. The temporary folders are used by reassigning the static
 * root paths in OutputOptions and PmicInfo. The static SocDetector.socVendor and
 * ShellExecutor.instance are set per test to pick a vendor branch or to stub shell output.
 */
package device.info;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;


import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import battery.BatteryInfo;
import cpu.CpuCountUtils;
import cpu.CpuLoadMonitor;
import cpu.CpuUsageUtils;
import device.info.hardware.PmicInfo;
import device.info.output.OutputOptions;
import device.info.shell.ShellExecutor;
import gpu.GpuMonitor;

/**
 * A plain Application replaces the app's own class, so its onCreate does not run here.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ReadersTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void cpuCountAndLoadFromThisMachine() {
        String present = FileUtils.readFileText("/sys/devices/system/cpu/present");
        // A range such as "0-7" means 8 CPUs, and a single entry such as "0" means 1.
        int expected = present.contains("-") ? Integer.parseInt(present.split("-")[1]) + 1 : 1;
        assertEquals(expected, CpuCountUtils.countCpus());

        CpuUsageUtils.CpuStat first = CpuUsageUtils.readCpuStat(false);
        CpuUsageUtils.CpuStat second = CpuUsageUtils.readCpuStat(false);
        // A total above 1 shows real counters were read, since a too-short line keeps busy 0 and
        // idle 1.
        assertTrue(first.busyTime + first.idleTime > 1);
        int load = CpuUsageUtils.computeCpuUsage(first, second);
        // The two reads are back to back and may be equal, which gives 0, so only the range is
        // checked.
        assertTrue(load >= 0 && load <= 100);
        // The alternate method reads the same file through the shell.
        assertNotNull(CpuUsageUtils.readCpuStat(true));
    }

    @Test
    public void absentNodesGiveNoValue() {
        assertEquals(-1, CpuLoadMonitor.averageCoreUsage());
        // Vendor 3 is the code "qcom" maps to. The nodes for that branch are absent on this
        // machine.
        SocDetector.socVendor = 3;
        assertEquals(-1, GpuMonitor.getGpuBusy(false));
        assertEquals(0, GpuMonitor.getGpuFreq(false));
        assertNull(FileUtils.readFileOrProperty("/sys/no/such/node", false));
    }

    @Test
    public void mtkGpuFrequencyFromAStatusLineWithoutNewline() {
        // The static instance is swapped, because execute and readFile go through getInstance().
        ShellExecutor shell = ShellExecutor.instance;
        // The status file's one OPP line, as grep and the shell hand it on (trimmed).
        ShellExecutor.instance = new ShellExecutor() {
            @Override
            public String run(String command) {
                // Any other command gets null, as a failed command would.
                return command.contains("gpufreq_status") ? "[GPU OPP] freq = 850000" : null;
            }
        };
        try {
            SocDetector.socVendor = 1;
            assertEquals(850, GpuMonitor.getGpuFreq(true));
        } finally {
            // The real shell is restored even if the assert fails, so later tests are unaffected.
            ShellExecutor.instance = shell;
        }
    }

    @Test
    public void thermalSensorsAndChosenPaths() throws Exception {
        // Zone 0 has a type file, zone 1 has none and falls back to its folder name, and the
        // missing zone 2 ends the scan.
        File zone0 = folder.newFolder("thermal_zone0");
        Files.writeString(new File(zone0, "type").toPath(), "cpu-thermal\n");
        folder.newFolder("thermal_zone1");
        // The root has no trailing slash, and SysfsPathBuilder inserts one.
        OutputOptions.thermalPath = folder.getRoot().getPath();

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(
                RuntimeEnvironment.getApplication());
        // Id "1" is position 0, so the CPU path is zone 0's temp file. Id "-100" maps to index
        // -101, which has no sensor.
        prefs.edit().putString("cpu_temp_sensor", "1").putString("gpu_temp_sensor", "-100").commit();
        OutputOptions.applyPreferences(prefs);

        assertEquals("[cpu-thermal, thermal_zone1]", OutputOptions.names.toString());
        assertEquals("[1, 2]", OutputOptions.values.toString());
        assertEquals(2, OutputOptions.labels.size());
        assertEquals(new File(zone0, "temp").getPath(), OutputOptions.cpuTempPath);
        assertNull(OutputOptions.gpuTempPath);
        assertEquals(-100, OutputOptions.parseSensorId("-100"));
        // Id 3 means index 2, beyond the two sensors. The call also sets gpuTempPath to null.
        assertNull(OutputOptions.getGpuTempPath(3));
    }

    @Test
    public void regulatorsAndBattery() throws Exception {
        File regulator = folder.newFolder("regulator.1");
        Files.writeString(new File(regulator, "name").toPath(), "vdd_cpu");
        // 1050000 µV divided by 1000 gives the 1050 mV expected below.
        Files.writeString(new File(regulator, "microvolts").toPath(), "1050000");
        // regulator.2 has no files, so its voltage parses as 0 and its line is left out.
        folder.newFolder("regulator.2");
        PmicInfo.regulatorPath = folder.getRoot().getPath();
        StringBuilder sb = new StringBuilder();
        PmicInfo.appendRegulators(sb);
        assertEquals("vdd_cpu 1050 mV", sb.toString());

        // The extras land unchanged in BatteryInfo's static fields.
        BatteryInfo.loadFromIntent(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra("level", 57).putExtra("voltage", 3900).putExtra("temperature", 301));
        assertEquals(57, BatteryInfo.batteryLevel);
        assertEquals(3900, BatteryInfo.batteryVoltage);
        assertEquals(301, BatteryInfo.batteryTemperature);
    }
}
