/*
 * Four printer model names plus values for unknown, absent or unsupported printers, cancellation
 * and error.
 */
package com.brabevia.kmlib.kmcommon.helper;

//打印机类型
public enum PrinterType {
    T10,T20, D10, D20, UNKNOWN, NOPRINTER, NOSUPPORT, CANCEL, ERROR
}
