/*
 * Holds the last battery level, voltage and temperature read from a broadcast Intent in shared
 * static fields, and converts raw current readings to a milliamp string via computeRate.
 */
package battery;

import android.content.Intent;

import java.util.Locale;

/** 电池信息工具 */
public class BatteryInfo {
    public static int batteryLevel = 0;
    public static int batteryVoltage = 0;
    public static int batteryTemperature = 0;

    public static double computeRate(long rawValue, int denominator) {
        if (denominator <= 0) {
            // With no positive divisor, values above 10000 are treated as scaled by 1000, so
            // 250000 becomes 250.0 while 850 stays 850.0.
            denominator = rawValue > 10000L ? 1000 : 1;
        }
        return 1.0 * rawValue / denominator;
    }

    /** 从广播 Intent 中解析出电池信息 */
    public static void loadFromIntent(Intent intent) {
        batteryLevel = intent.getIntExtra("level", 0);
        batteryVoltage = intent.getIntExtra("voltage", 0);
        int plugged = intent.getIntExtra("plugged", 0);
        batteryTemperature = intent.getIntExtra("temperature", 0);
        int health = intent.getIntExtra("health", 0);
        String technology = intent.getStringExtra("technology");
        int status = intent.getIntExtra("status", 0);
    }

    /** 格式化为 mA 输出 */
    public static String formatMilliamps(long rawValue, int denominator) {
        // Negative readings yield null rather than a formatted string.
        if (rawValue >= 0L) {
            double converted = computeRate(rawValue, denominator);
            return String.format(Locale.US, "%.01f", converted) + " mA";
        }
        return null;
    }

}
