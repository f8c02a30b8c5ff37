package gpu;

/** MTK GPU 频率读取开关 */
public class GpuFreqState {

    /** 大于 0 时跳过 MTK GPU 频率读取 */
    public static int gpuFreqUnsupported = 0;

}
