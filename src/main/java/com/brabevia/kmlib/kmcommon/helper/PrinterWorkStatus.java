/*
 * Three work phases, preparing data, printing and not printing, each with a Chinese label that
 * toString returns.
 */
package com.brabevia.kmlib.kmcommon.helper;

public enum PrinterWorkStatus {
    /**正在准备数据*/
    Preparing("正在准备数据"),
    /**正在打印*/
    Printing("正在打印"),
    /**未在打印*/
    NoPrinting("未在打印")
    ;
    private final String desp;

    public String toString() {
        return this.desp;
    }

    private PrinterWorkStatus(String desp) {

        this.desp = desp;
    }
}
