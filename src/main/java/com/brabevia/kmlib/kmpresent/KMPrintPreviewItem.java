/*
 * Holds one preview row: a rendered label Bitmap, which may be null, its model and label ids, and
 * caption details that PreViewAdapter turns into text.
 */
package com.brabevia.kmlib.kmpresent;

import android.graphics.Bitmap;

//打印预览数据格式
public class KMPrintPreviewItem {
    public Bitmap bmp;
    public int modelid;
    public int labelid;

    public String fontsizeName;//显示在标签上的字号名称
    public int textidx;//当前被选择的字号是第几个文字
    public String misc;//当前激活字段的文字信息

    public KMPrintPreviewItem(Bitmap bmp, int modelid, int labelid) {
        this.modelid = modelid;
        this.labelid = labelid;
        this.bmp = bmp;
    }
}
