/*
 * Plain holder for a printer's direction, left and top offsets, and type.
 */
package com.brabevia.kmlib.kmprintsdk.entity.labelEntity;

//打印机参数结构
class PrinterParamEntry{
    public int Direction;
    public int left;
    public int top;
    public String printertype;
}
