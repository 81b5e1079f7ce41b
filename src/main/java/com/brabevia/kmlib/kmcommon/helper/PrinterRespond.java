/*
 * Kinds of printer answer, from acknowledgement and identity data such as version, name and UUID
 * to settings, buffer sizes and passcode checks; toString gives the Chinese label.
 */
package com.brabevia.kmlib.kmcommon.helper;

//打印机应答类型
public enum PrinterRespond {
    ACK("ACK应答"),
    VERSION("版本"),
    NAME("名称"),
    BATTERY("电量"),
    STYLE("型号"),

    DENSITY("浓度"),
    SPEED("速度"),
    QUALITY("质量"),
    GAPTYPE("纸张类型"),
    DATASIZE("打印字节数"),
    BUFFERENOUGH("缓存够否"),
    BUFFERSIZE("缓存字节数"),
    PASSCODE("验证申请"),
    PASSOK("验证通过"),
    UUID("UUID"),
    MMB("MMB"),
    CANCELED("打印取消"),
    TOTALBYTE("期望总字节"),
    ;

    private final String desp;
    public String toString() {
        return this.desp;
    }

    private PrinterRespond(String desp) {

        this.desp = desp;
    }

}
