package com.brabevia.kmlib.kmprintsdk.entity;

public class DataColumn
{
    public String fldname; //字段名称
    public String title;   //标头
    public String fldtype; //字段类型
    public int width;    //单元格宽度
    /**
     * A new column takes its field name as the title, type "S" and a width of 140.
     */
    public DataColumn(String _fldname){
        fldname=_fldname;
        title=_fldname;
        fldtype="S";
        width=140;

    }
}
