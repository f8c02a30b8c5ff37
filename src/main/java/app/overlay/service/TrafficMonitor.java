/*
 * Turns the device-wide byte counters from TrafficStats into receive and send speeds in KiB/s
 * between successive update calls, and formats a speed as text with a unit.
 */
package app.overlay.service;

import android.net.TrafficStats;

import device.info.DeviceUtils;

public class TrafficMonitor {
    public long lastRxBytes = -1;
    public long lastTxBytes = -1;
    public long lastTimeMillis = -1;

    public float rxSpeed = 0;
    public float txSpeed = 0;

    public void update() {
        long rx = TrafficStats.getTotalRxBytes();
        long tx = TrafficStats.getTotalTxBytes();
        long now = System.currentTimeMillis();

        // The first call only stores a baseline; a clock that didn't move forward skips the call
        // and keeps the old baseline.
        if (lastTimeMillis > 0) {
            long tDelta = now - lastTimeMillis;
            if (tDelta <= 0) return;

            long rxDelta = rx - lastRxBytes;
            long txDelta = tx - lastTxBytes;

            // For example, 2,048,000 bytes in 1000 ms gives 2000 KiB/s.
            rxSpeed = DeviceUtils.roundTo(rxDelta * 1f / tDelta * 1000f / 1024f, 2); // KB/s
            txSpeed = DeviceUtils.roundTo(txDelta * 1f / tDelta * 1000f / 1024f, 2);
        }

        lastTimeMillis = now;
        lastRxBytes = rx;
        lastTxBytes = tx;
    }

    synchronized public boolean appendRxSpeed(StringBuilder sb) {
        appendSpeed(rxSpeed, false, sb);
        return true;
    }

    synchronized public boolean appendTxSpeed(StringBuilder sb) {
        appendSpeed(txSpeed, false, sb);
        return true;
    }

    public boolean appendSpeed(float speed, boolean bits, StringBuilder sb) {
        String[] sKiB = {"KiB", "MiB"};
        String[] sKbit = {"Kbit", "Mbit"};
        int mVal = 0;
        if (bits)
            speed*=8;
        // Above 1024 the next unit is used, so 2000 KiB/s prints "1.95 MiB/s"; with bits the speed
        // is first multiplied by 8.
        if (speed > 1024) {
            speed = speed/1024;
            mVal=1;
        }
        speed = DeviceUtils.roundTo(speed, 2);
        sb.append(speed);
        sb.append(" ");
        sb.append(bits ? sKbit[mVal] : sKiB[mVal]);
        sb.append("/s");
        return true;
    }
}
