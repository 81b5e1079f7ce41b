/*
 * Holds label-wide settings read from the header section: LabelEntity passes each child tag name
 * and its text to FieldValue.setValue with this object. Each field carries a LabelAnnotation
 * giving a name and a type, and some also give a def text.
 */
package com.brabevia.kmlib.kmprintsdk.entity.labelEntity;

import com.brabevia.kmlib.kmprintsdk.annotation.LabelAnnotation;

public class LabelHeaderEntity {
    @LabelAnnotation(name = "Height", type = "Float", def = "0")
    public float Height;
    /**
     * The annotation lists a second name, LabelId, for this field.
     */
    @LabelAnnotation(name = "ModelId", name2 = "LabelId", type = "String", def = "")
    public String ModelId;
    @LabelAnnotation(name = "Width", type = "Float", def = "0")
    public float Width;
    @LabelAnnotation(name = "leftMargin", type = "Float", def = "0")
    public float leftMargin;
    @LabelAnnotation(name = "topMargin", type = "Float", def = "0")
    public float topMargin;
    /**
     * Starts at 1, matching its def, while the other numeric fields start at 0.
     */
    @LabelAnnotation(name = "scale", type = "Float", def = "1")
    public float scale = 1;
    @LabelAnnotation(name = "gap", type = "Integer", def = "0")
    public int gap;
    @LabelAnnotation(name = "PrintDirect", type = "Float", def = "0")
    public float PrintDirect;
    /**
     * The T10, T20, C600 and C800 groups each hold Direct, down, left and expand values; the down,
     * left and expand fields are boxed Integer initialised to 0, and T10Direct is the only one of
     * these sixteen whose annotation has a def.
     */
    @LabelAnnotation(name = "T10Direct", type = "Integer", def = "0")
    public float T10Direct = 0;
    @LabelAnnotation(name = "T10down", type = "Integer")
    public Integer T10down = 0;
    @LabelAnnotation(name = "T10left", type = "Integer")
    public Integer T10left = 0;
    @LabelAnnotation(name = "T10expand", type = "Integer")
    public Integer T10expand = 0;

    @LabelAnnotation(name = "T20Direct", type = "Integer")
    public float T20Direct = 0;
    @LabelAnnotation(name = "T20down", type = "Integer")
    public Integer T20down = 0;
    @LabelAnnotation(name = "T20left", type = "Integer")
    public Integer T20left = 0;
    @LabelAnnotation(name = "T20expand", type = "Integer")
    public Integer T20expand = 0;

    @LabelAnnotation(name = "C600Direct", type = "Integer")
    public float C600Direct = 0;
    @LabelAnnotation(name = "C600down", type = "Integer")
    public Integer C600down = 0;
    @LabelAnnotation(name = "C600left", type = "Integer")
    public Integer C600left = 0;
    @LabelAnnotation(name = "C600expand", type = "Integer")
    public Integer C600expand = 0;

    @LabelAnnotation(name = "C800Direct", type = "Integer")
    public float C800Direct = 0;
    @LabelAnnotation(name = "C800down", type = "Integer")
    public Integer C800down = 0;
    @LabelAnnotation(name = "C800left", type = "Integer")
    public Integer C800left = 0;
    @LabelAnnotation(name = "C800expand", type = "Integer")
    public Integer C800expand = 0;

    /**
     * Ten PaperSize_ values: row and column counts, row and column margins, paper width and
     * height, left and top margins, and two name strings, with defs of 0 or empty text.
     */
    @LabelAnnotation(name = "PaperSize_Rows", type = "Integer", def = "0")
    public int PaperSize_Rows;
    @LabelAnnotation(name = "PaperSize_Cols", type = "Integer", def = "0")
    public int PaperSize_Cols;
    @LabelAnnotation(name = "PaperSize_RowMargin", type = "Float", def = "0")
    public float PaperSize_RowMargin;
    @LabelAnnotation(name = "PaperSize_ColMargin", type = "Float", def = "0")
    public float PaperSize_ColMargin;
    @LabelAnnotation(name = "PaperSize_PaperWidth", type = "Float", def = "0")
    public float PaperSize_PaperWidth;
    @LabelAnnotation(name = "PaperSize_PaperHeight", type = "Float", def = "0")
    public float PaperSize_PaperHeight;
    @LabelAnnotation(name = "PaperSize_MarginLeft", type = "Float", def = "0")
    public float PaperSize_MarginLeft;
    @LabelAnnotation(name = "PaperSize_MarginTop", type = "Float", def = "0")
    public float PaperSize_MarginTop;
    @LabelAnnotation(name = "PaperSize_PrinterName", type = "String", def = "")
    public String PaperSize_PrinterName;
    @LabelAnnotation(name = "PaperSize_PaperName", type = "String", def = "")
    public String PaperSize_PaperName;

    /**
     * These string fields start as null in Java although their annotations give an empty def.
     */
    @LabelAnnotation(name = "DataSourcePath", type = "String", def = "")
    public String DataSourcePath;

    @LabelAnnotation(name = "backGroundBMP", type = "String", def = "")
    public String backGroundBMP;
    @LabelAnnotation(name = "backGroundImageUrl", type = "String", def = "")
    public String backGroundImageUrl;
    @LabelAnnotation(name = "LastUpdateTime", type = "String", def = "")
    public String LastUpdateTime;
    @LabelAnnotation(name = "LabelName", type = "String", def = "")
    public String LabelName;

}
