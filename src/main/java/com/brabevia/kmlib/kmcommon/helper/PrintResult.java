/*
 * Lists printer, connection and job outcomes, each with a Chinese label that toString returns in
 * place of the constant name, and turns numeric status codes into those outcomes. fromT10 and
 * fromT20 are separate tables for two code sets. The same condition has a different number in
 * each, so a caller must pick the table that matches where the code came from. Any number outside
 * a table yields Other.
 */
package com.brabevia.kmlib.kmcommon.helper;

import app.imaging.Logger;


public enum PrintResult {
    IsOK("就绪"),// T10
    KMIP_NOJOB("空闲"), // T10
    KMIP_ISPRINTING("正在打印"), // T10
    KMIP_ISROTATING("正在旋转"), // T10
    KMIP_PAGENOTREADY("打印页未准备好"), // T10
    KMIP_ENVNOTREADY("封面未准备好"), // T10

    KMIP_VOLTOOLOW("电压太低"), // T10
    KMIP_VOLTOOHIGH("电压太高"), // T10
    KMIP_TPHNOTFOUND("打印头未找到"), // T10

    KMIP_TPHTOOHOT("打印头太热"), // T10
    KMIP_COVEROPENED("盖子打开"), // T10
    KMIP_TPHOPENED("打印头未锁定"), // T10
    KMIP_NOPAPER("缺纸"),           // T10
    ERR_BTADAPTERNOTFOUND("无蓝牙适配器"),
    ERR_BTADAPTERCLOSED("蓝牙适配器关闭"),

    ERR_NOPRINTER("未选打印机"),
    ERR_BTNOFOUND("蓝牙未找到"),
    ERR_NOTSUPPORT("不支持的打印机"),

    ERR_NOADDRESS("打印机地址未获取"),
    Other("未知"),
    TIMEOUT("超时"),

    IsNoWork("空作业"),
    ERR_RUNERROR("运算错误"),
    ERR_PARAMS("参数错误"),
    ERR_BITMAP("图片文件不存在"),

    NoRespond("未响应"),
    Connecting("正在联接"),
    Connected("已经连接"),
    Printing("正在打印"),
    Working("正在工作"),
    Disconnected("打印机未联接"),

    Fail("打印失败"),
    Success("成功"),
    StateCodeError(""),// 其它错误
    IsPrintSuccess("")
    ;
    /**
     * Set once by the constructor; because toString returns it, string concatenation and logging
     * show this label rather than the enum name.
     */
    private final String desp;
    PrintResult(String desp) {
        this.desp = desp;
    }

    public String toString() {
        return this.desp;
    }

    //T10
    public static PrintResult fromT10(int code){
        // Codes fall in ranges: 0 to 2 for ready and busy states, 10, 11 and 20 for job and page
        // readiness, and 30 to 36 for hardware faults. Gaps such as 3 or 12 fall to Other.
        switch (code){
            case 0:return IsOK;
            case 1:
                // Only the busy code is logged; concatenation calls toString, so the message
                // carries the label text, not the name KMIP_ISPRINTING.
                Logger.logPlain("PrintResult:" + KMIP_ISPRINTING);
                return KMIP_ISPRINTING;
            case 2: return KMIP_ISROTATING;
            case 10: return KMIP_NOJOB;
            case 11:   return KMIP_PAGENOTREADY;
            case 20: return KMIP_ENVNOTREADY;

            case 30: return KMIP_VOLTOOLOW;
            case 31: return KMIP_VOLTOOHIGH;
            case 32: return KMIP_TPHNOTFOUND;

            case 33: return KMIP_TPHTOOHOT;
            case 34: return KMIP_COVEROPENED;
            case 35: return KMIP_NOPAPER;
            case 36: return KMIP_TPHOPENED;
            default:return Other;

        }
    }
    //T20
    public static PrintResult fromT20(int code){
        // Only 0, 1, 2, 4 and 5 are known, so 3 returns Other; here 1 means no paper, whereas
        // fromT10(1) reports printing.
        switch (code){
            case 0:return IsOK;
            case 1: return KMIP_NOPAPER;
            case 2: return KMIP_TPHTOOHOT;
            case 4: return KMIP_TPHOPENED;
            case 5: return KMIP_COVEROPENED;
            default:return Other;
        }
    }
}
