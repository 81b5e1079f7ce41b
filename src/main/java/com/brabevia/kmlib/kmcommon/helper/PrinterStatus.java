/*
 * Printer states with Chinese labels that toString returns, plus two tables that turn numeric
 * status codes into those states. fromT10 and fromT20 read different code sets, so the same number
 * can mean different states, and any unlisted code becomes Other. Both tables use the same numbers
 * as PrintResult's tables and land on matching conditions.
 */
package com.brabevia.kmlib.kmcommon.helper;

import app.imaging.Logger;


public enum PrinterStatus {
    P_IsReady("就绪"),// T10
    P_IsPrinting("正在打印"), // T10
    P_IsRotating("正在旋转"), // T10
    P_NOPAPER("缺纸"),           // T10

    P_VOLTOOLOW("电压太低"), // T10
    P_VOLTOOHIGH("电压太高"), // T10
    P_TPHNOTFOUND("打印头未找到"), // T10
    P_TPHTOOHOT("打印头太热"), // T10
    P_COVEROPENED("盖子打开"), // T10
    P_TPHOPENED("打印头未锁定"), // T10


    ERR_BTADAPTER("蓝牙适配器有问题"),
    ERR_BTNOFOUND("无蓝牙"),
    ERR_NOPRINTER("未选择打印机"),
    ERR_NOTSUPPORT("不支持的打印机"),


    Disconnected("未联接"),

    Other("未知"),
    TIMEOUT("超时"),
    KMIP_NOJOB("空闲"), // T10
    KMIP_PAGENOTREADY("打印页未准备好"), // T10
    KMIP_ENVNOTREADY("封面未准备好"), // T10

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
    StateCodeError(""),// 其它错误
    IsPrintSuccess("")
    ;
    private final String desp;

    PrinterStatus(String desp) {
        this.desp = desp;
    }
    public String toString() {
        return this.desp;
    }

    //T10
    public static PrinterStatus fromT10(int code){
        // Ready and busy states use 0 to 2, job and page readiness 10, 11 and 20, and hardware
        // faults 30 to 36. For example, 34 gives P_COVEROPENED and 3 gives Other.
        switch (code){
            case 0:return P_IsReady;
            case 1:
                // Busy is the only code logged; the message shows the label text because
                // concatenation calls toString.
                Logger.logPlain("fromT10:" + P_IsPrinting);
                return P_IsPrinting;
            case 2: return P_IsRotating;

            case 10: return KMIP_NOJOB;
            case 11:   return KMIP_PAGENOTREADY;
            case 20: return KMIP_ENVNOTREADY;
            case 30: return P_VOLTOOLOW;
            case 31: return P_VOLTOOHIGH;
            case 32: return P_TPHNOTFOUND;

            case 33: return P_TPHTOOHOT;
            case 34: return P_COVEROPENED;
            case 35: return P_NOPAPER;
            case 36: return P_TPHOPENED;
            default:return Other;

        }
    }
    //T20
    public static PrinterStatus fromT20(int code){
        // Only 0, 1, 2, 4 and 5 are known; here 1 gives P_NOPAPER.
        switch (code){
            case 0:return P_IsReady;
            case 1: return P_NOPAPER;
            case 2: return P_TPHTOOHOT;
            case 4: return P_TPHOPENED;
            case 5: return P_COVEROPENED;
            default:return Other;
        }
    }
}
