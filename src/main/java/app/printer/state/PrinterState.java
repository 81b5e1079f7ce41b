/*
 * Holds every printer condition known to the app: hardware faults, radio and selection errors,
 * connection steps and job results. Two static lookups turn numeric codes from a printer into
 * constants, one for status codes and one for error codes, and the two numberings differ. toString
 * returns the Chinese label, so log lines built from these constants show that text.
 */
package app.printer.state;

import app.imaging.Logger;

public enum PrinterState {
    P_IsReady("就绪"),
    P_IsPrinting("正在打印"),
    P_IsRotating("正在旋转"),
    P_NOPAPER("缺纸"),
    P_VOLTOOLOW("电压太低"),
    P_VOLTOOHIGH("电压太高"),
    P_TPHNOTFOUND("打印头未找到"),
    P_TPHTOOHOT("打印头太热"),
    P_COVEROPENED("盖子打开"),
    P_TPHOPENED("打印头未锁定"),
   ERR_BTADAPTER("蓝牙适配器有问题"),
    ERR_BTNOFOUND("无蓝牙"),
    ERR_NOPRINTER("未选择打印机"),
    ERR_NOTSUPPORT("不支持的打印机"),
    Disconnected("未联接"),
    Other("未知"),
    TIMEOUT("超时"),
    KMIP_NOJOB("空闲"),
    KMIP_PAGENOTREADY("打印页未准备好"),
    KMIP_ENVNOTREADY("封面未准备好"),
    IsNoWork("空作业"),
    ERR_RUNERROR("运算错误"),
    ERR_PARAMS("参数错误"),
    ERR_BITMAP("图片文件不存在"),
    NoRespond("未响应"),
    Connecting("正在联接"),
    Connected("已经连接"),
    Working("正在工作"),
    Fail("打印失败"),
    Success("成功"),
    StateCodeError(""),
    IsPrintSuccess("");

    private final String label;
    PrinterState(String label) {
        this.label = label;
    }

    /**
     * Maps a device status code to a constant; for example 35 gives P_NOPAPER and 36 gives
     * P_TPHOPENED, while gaps such as 3 or 12 fall to Other.
     */
    public static PrinterState fromStatusCode(int key) {
        switch (key) {
            case 0:
                return P_IsReady;
            case 1:
                // Only the printing code is logged, with a fixed prefix, before it is returned.
                PrinterState printing = P_IsPrinting;
                Logger.logPlain("fromT10:" + printing);
                return printing;
            case 2:
                return P_IsRotating;
            case 10:
                return KMIP_NOJOB;
            case 11:
                return KMIP_PAGENOTREADY;
            case 20:
                return KMIP_ENVNOTREADY;
            case 30:
                return P_VOLTOOLOW;
            case 31:
                return P_VOLTOOHIGH;
            case 32:
                return P_TPHNOTFOUND;
            case 33:
                return P_TPHTOOHOT;
            case 34:
                return P_COVEROPENED;
            case 35:
                return P_NOPAPER;
            case 36:
                return P_TPHOPENED;
            // Any code not listed, including negatives, maps to Other instead of throwing.
            default:
                return Other;
        }
    }

    /**
     * Uses its own numbering: 1 gives P_NOPAPER here, whereas the status lookup needs 35 for the
     * same state; 3 has no case and yields Other.
     */
    public static PrinterState fromErrorCode(int key) {
        switch (key) {
            case 0:
                return P_IsReady;
            case 1:
                return P_NOPAPER;
            case 2:
                return P_TPHTOOHOT;
            case 4:
                return P_TPHOPENED;
            case 5:
                return P_COVEROPENED;
            default:
                return Other;
        }
    }

    @Override
    public String toString() {
        return label;
    }


}
