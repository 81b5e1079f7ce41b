/*
 * One grid cell: its row, column, text value and a selection flag.
 */
package com.brabevia.kmlib.kmprintsdk.entity;

public class BeanExcelCell {
    public int row=0;
    public int col=0;
    public String value;
    public boolean selected=false;
}
