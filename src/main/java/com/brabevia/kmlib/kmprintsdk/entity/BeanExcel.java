/*
 * Holds a grid's row and column counts plus a flat list of its cells.
 */
package com.brabevia.kmlib.kmprintsdk.entity;

import java.util.ArrayList;
import java.util.List;

public class BeanExcel {
    public int numrow=0;
    public int numcol=0;
    public List<BeanExcelCell> list=new ArrayList<>();
}
