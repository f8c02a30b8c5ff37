package device.info.hardware;

import java.io.File;
import java.util.Arrays;

import common.util.text.path.SysfsPathBuilder;
import device.info.DeviceUtils;
import device.info.FileUtils;

/** PMIC rail voltages, one "name value mV" line each. */
public class PmicInfo {
    public static String mtPmicPath = "/sys/devices/platform/mt-pmic/";
    public static String regulatorPath = "/sys/class/regulator/";

    /** MediaTek PMIC: each *_VOLTAGE file holds a rail's voltage in mV. */
    public static void appendMtPmic(StringBuilder sb) {
        for (String file : list(mtPmicPath)) {
            if (!file.endsWith("_VOLTAGE")) {
                continue;
            }
            String name = file.substring(0, file.length() - "_VOLTAGE".length())
                    .replaceFirst("^(BUCK|LDO)_", "");
            appendRail(sb, name, DeviceUtils.parseLongOrZero(
                    FileUtils.readFileQuietly(SysfsPathBuilder.build(mtPmicPath, file))));
        }
    }

    /** Regulator class: each regulator folder holds its name and its voltage in microvolts. */
    public static void appendRegulators(StringBuilder sb) {
        for (String regulator : list(regulatorPath)) {
            String dir = SysfsPathBuilder.build(regulatorPath, regulator);
            String name = FileUtils.readFileQuietly(SysfsPathBuilder.build(dir, "name"));
            long microvolts = DeviceUtils.parseLongOrZero(
                    FileUtils.readFileQuietly(SysfsPathBuilder.build(dir, "microvolts")));
            appendRail(sb, name != null ? name : regulator, microvolts / 1000);
        }
    }

    public static String[] list(String dir) {
        String[] files = new File(dir).list();
        if (files == null) {
            return new String[0];
        }
        Arrays.sort(files);
        return files;
    }

    /** Rails without a positive voltage are left out. */
    public static void appendRail(StringBuilder sb, String name, long millivolts) {
        if (millivolts <= 0) {
            return;
        }
        if (sb.length() > 0) {
            sb.append("\n");
        }
        sb.append(name).append(" ").append(millivolts).append(" mV");
    }
}
