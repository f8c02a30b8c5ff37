/*
 * Plain JUnit checks of parsing and formatting rules on fixed inputs, with no Android runtime.
 * Each expected number can be traced by hand from its input.
 */
package device.info;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import app.overlay.service.TrafficMonitor;
import battery.BatteryInfo;
import cpu.CpuUsageUtils;

public class ParsingRulesTest {

    @Test
    public void cpuStatLineAndUsage() {
        // Busy is the sum of the first three fields (10+20+30 = 60), and idle is the fourth.
        CpuUsageUtils.CpuStat first = new CpuUsageUtils.CpuStat("cpu  10 20 30 40 50 60");
        assertEquals(60, first.busyTime);
        assertEquals(40, first.idleTime);
        // Too few fields keep the defaults.
        CpuUsageUtils.CpuStat shortLine = new CpuUsageUtils.CpuStat("cpu 1 2");
        assertEquals(0, shortLine.busyTime);
        assertEquals(1, shortLine.idleTime);

        CpuUsageUtils.CpuStat second = new CpuUsageUtils.CpuStat("cpu 20 30 40 110 0 0");
        // Busy rises from 60 to 90 and idle from 40 to 110, so 30 of 100 elapsed ticks were busy,
        // giving 30.
        assertEquals(30, CpuUsageUtils.computeCpuUsage(first, second));
        // No elapsed ticks gives 0 rather than a division by zero.
        assertEquals(0, CpuUsageUtils.computeCpuUsage(first, first));
        // A missing earlier sample gives -1.
        assertEquals(-1, CpuUsageUtils.computeCpuUsage(null, second));
    }

    @Test
    public void socVendorFromHardwareName() {
        String[] hardware = {"qcom", "mt6789", "sc9863a", "ums512", "exynos990", "hi3660", "kirin",
                "sun50iw1", "gs101", "pxa1908", "unknownboard"};
        // Vendor codes by position. detectSocVendor stores its result in the static socVendor,
        // which the assert reads.
        int[] vendor = {3, 1, 4, 4, 5, 6, 6, 10, 15, 7, 0};
        for (int i = 0; i < hardware.length; i++) {
            SocDetector.detectSocVendor(hardware[i]);
            assertEquals(hardware[i], vendor[i], SocDetector.socVendor);
        }
        // A prefix whose digits don't match keeps the previous value.
        SocDetector.detectSocVendor("sc7");
        assertEquals(0, SocDetector.socVendor);
    }

    @Test
    public void numberRules() {
        assertEquals(2400, DeviceUtils.parseClampedInt("2400000"));
        assertEquals(0, DeviceUtils.parseClampedInt("abc"));
        assertEquals(16, DeviceUtils.decodeInt("0x10"));
        assertEquals(-1, DeviceUtils.decodeInt("x"));
        assertEquals(0L, (long) DeviceUtils.parseLongOrZero(null));
        assertEquals(45.0, DeviceUtils.parseFrequency("45000"), 0.0);
        assertEquals(0.0, DeviceUtils.normalizeFrequency(3), 0.0);
        // 25 °C in Fahrenheit is 25 × 9 / 5 + 32 = 77.
        assertEquals("77.0", DeviceUtils.formatTemperature(25, true));
        assertEquals(15.0, BatteryInfo.computeRate(15000, 0), 0.0);
        assertEquals("800.0 mA", BatteryInfo.formatMilliamps(800, -1));
    }

    @Test
    public void trafficSpeedUnits() {
        TrafficMonitor monitor = new TrafficMonitor();
        StringBuilder sb = new StringBuilder();
        // 2048 becomes 2.0 MiB/s, a division by 1024.
        monitor.appendSpeed(2048, false, sb);
        assertEquals("2.0 MiB/s", sb.toString());
        // appendSpeed appends, so the builder is emptied between cases.
        sb.setLength(0);
        // With the bits flag, 100 becomes 100 × 8 = 800 Kbit/s.
        monitor.appendSpeed(100, true, sb);
        assertEquals("800.0 Kbit/s", sb.toString());
    }
}
