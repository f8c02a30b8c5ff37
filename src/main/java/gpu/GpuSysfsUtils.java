/*
 * Reads a named file under the Adreno kgsl-3d0 sysfs directory via FileUtils.readFileOrProperty,
 * passing the exec flag through.
 */
package gpu;

import device.info.FileUtils;

/** Adreno 显卡信息 */
public class GpuSysfsUtils {

    /** 读取 Qualcomm/Adreno GPU Sysfs文件 */
    public static String readGpuFile(String fileName, boolean shouldExec) {
        String filePath = "/sys/class/kgsl/kgsl-3d0/" + fileName;
        return FileUtils.readFileOrProperty(filePath, shouldExec);
    }
}
