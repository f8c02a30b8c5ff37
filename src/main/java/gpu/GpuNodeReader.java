/*
 * Reads named nodes under /sys/kernel/gpu/, with an optional shell fallback, and parses the GPU
 * clock from one of two candidate node files.
 */
package gpu;

import common.util.text.path.SysfsPathBuilder;
import device.info.DeviceUtils;
import device.info.FileUtils;
import device.info.shell.ShellExecutor;

/**
 * GPU 辅助工具
 * 从相关节点读取gpu信息
 */
public class GpuNodeReader {
    /**
     * Shared with GpuMonitor: -1 until a probe succeeds, then the source to reuse.
     */
    public static int gpuClockSource = -1;

    /** 读取GPU的Sys节点信息 */
    public static String readGpuSysNode(String fileName, boolean execCat) {
        String indexPath = SysfsPathBuilder.build("/sys/kernel/gpu/", fileName);
        String content;
        if (FileUtils.fileExists(indexPath)) {
            content = FileUtils.readFileQuietly(indexPath);
            // The shell read is tried only when the node exists, the direct read is null or empty,
            // and execCat is set.
            if ((content == null || content.isEmpty()) && execCat) {
                content = ShellExecutor.readFile(indexPath);
            }
        } else {
            content = null;
        }
        return content;
    }

    /** 读取GPU Clock */
    public static int readGpuClock(boolean execCat, int clockSource) {
        // Source 0 reads gpu_clock and any other value reads clock; an empty or missing node gives
        // 0.
        String fileName = (clockSource == 0) ? "gpu_clock" : "clock";
        String nodeValue = readGpuSysNode(fileName, execCat);
        return (nodeValue == null || nodeValue.isEmpty()) ? 0 : DeviceUtils.parseClampedInt(nodeValue);
    }
}
