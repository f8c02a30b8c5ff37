/*
 * Static helpers that format numbers for display, parse strings into numbers with fixed fallbacks
 * instead of exceptions, sort or measure string lists, and query Android for overlay permission
 * and installed packages. The parsers return 0, 0.0, -1 or 0L on bad input, so a caller cannot
 * tell a failed parse from a real value equal to that default.
 */
package device.info;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.view.View;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class DeviceUtils {

    public static String formatTemperature(double temperature, boolean isFahrenheit) {
        // Fahrenheit is C × 9/5 + 32, so 25 gives "77.0"; Locale.US keeps the decimal separator a
        // dot under every device locale.
        return isFahrenheit ? String.format(Locale.US, "%.01f", (temperature * 9.0 / 5.0 + 32.0)) :
                String.format(Locale.US, "%.01f", temperature);
    }


    public static float roundTo(float value, int count) {
        if (count < 0) {
            throw new IllegalArgumentException();
        }
        // BigDecimal(float) keeps the float's exact binary value, so HALF_UP rounds that
        // expansion; 1.25f with count 1 gives 1.3.
        return new BigDecimal(value).setScale(count, RoundingMode.HALF_UP).floatValue();
    }

    public static int parseClampedInt(String numberStr) {
        try {
            if (numberStr != null && !numberStr.isEmpty()) {
                Integer temp = Integer.parseInt(numberStr);
                // Shrinks by thousands until at most 10000: 2400000 becomes 2400 and 15000 becomes
                // 15. Negative numbers pass unchanged, and text outside int range fails parsing
                // and yields 0.
                while (temp > 10000) {
                    temp /= 1000;
                }

                return temp;
            }
        } catch (NumberFormatException numberFormatException) {

        }

        return 0;
    }

    public static int maxLength(List<String> list){//find maximum length of words
        int count = 0;
        // An empty list yields 0; a null element throws on length().
        for (String val : list) {
            int t = val.length();
            if (val.length() > count) {
                count = t;
            }
        }
        return count;
    }


    public static int toVisibility(boolean visible) {
        // False maps to GONE, so the view takes no layout space, unlike INVISIBLE.
        return visible ? View.VISIBLE : View.GONE;
    }


    public static String formatMillisAsSeconds(int millis) {
        // Zero or negative input gives an empty string; otherwise 1500 gives "1.500".
        // DecimalFormat uses the default locale's symbols, so the separator may not be a dot.
        if (millis > 0) {
            DecimalFormat df = new DecimalFormat("0.000");
            return df.format((double) millis * 1.0d / 1000.0d).toString();
        }

        return "";
    }

    public static boolean canDrawOverlays(Context context) {
        // Below API 23 this returns true with no check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return Settings.canDrawOverlays(context);
        } else {
            return true;
        }
    }

    public static boolean isPackageInstalled(String packageName, PackageManager packageManager) {
        try {
            // Only whether the lookup succeeds matters; the returned info is discarded.
            packageManager.getPackageInfo(packageName, 1);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
        return true;
    }

    public static double normalizeFrequency(int frequency) {
        int divisor = 1;

        // The divisor is picked by magnitude, then results above 120 are cut by ten and results
        // below 5 become 0: 60000 gives 60, 600 gives 60, 144000 gives 14.4, and 2400 gives 2.4
        // and so 0. Negative input always ends at 0.
        if (frequency > 1000) {
            divisor = 1000;
        } else if (frequency > 100) {
            divisor = 10;
        }

        double ret = frequency * 1.0d / (double) divisor;
        if (ret > 120.0D) {
            ret /= 10.0D;
        }
        if (ret < 5.0D) {
            ret = 0.0D;
        }
        return ret;
    }


    public static double parseFrequency(String frequencyValue) {
        try {
            // Null, empty or non-integer text returns 0.0 without reaching normalizeFrequency.
            if (frequencyValue != null && !frequencyValue.isEmpty()) {
                Integer freq = Integer.parseInt(frequencyValue);
                return normalizeFrequency(freq);
            }
        } catch (NumberFormatException numberFormatException) {

        }

        return 0.0D;
    }

    public static void sortByLength(List<String> items) {
        // Sorts in place, shorter strings first, with equal lengths in natural order: [bb, a, ab]
        // becomes [a, ab, bb].
        Collections.sort(items, new Comparator() {
            @Override
            public int compare(Object object1, Object object2) {
                String p1 = (String) object1;
                String p2 = (String) object2;
                return p1.length() == p2.length() ? p1.compareTo(p2) :
                        p1.length() > p2.length() ? 1 : -1;
            }
        });
    }

    public static int decodeInt(String value) {
        try {
            // Integer.decode accepts sign and radix prefixes, so "0x1F" gives 31 and "010" gives 8
            // as octal. Bad text returns -1, the same as a real "-1".
            return Integer.decode(value);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    public static Long parseLongOrZero(String batteryChemistry) {
        try {
            // Long.parseLong throws NumberFormatException for null as well as for bad text, so
            // both give 0.
            return Long.parseLong(batteryChemistry);
        } catch (NumberFormatException numberFormatException) {
            return 0L;
        }
    }
}
