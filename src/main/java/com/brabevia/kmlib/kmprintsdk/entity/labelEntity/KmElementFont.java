/*
 * Abstract base that holds font and text-layout settings for elements that draw text, such as
 * KmElementCode1D. It does no drawing of its own. Each field carries a LabelAnnotation that gives
 * its key, type and default value. fontBold also names fontBlod as a second key through name2.
 */
package com.brabevia.kmlib.kmprintsdk.entity.labelEntity;

import com.brabevia.kmlib.kmprintsdk.annotation.LabelAnnotation;

/**
 * Subclasses inherit these fields along with the drawing contract of ElementBase.
 */
public abstract class KmElementFont extends ElementBase {

    /// <summary>
    /// 字体名称
    /// </summary>
    @LabelAnnotation(name = "fontName", type = "String", def = "")
    public String fontName;
    /// <summary>
    /// 字体大小
    /// </summary>
    @LabelAnnotation(name = "fontSize", type = "Float", def = "0")
    public float fontSize;
    /// <summary>
    /// 字体宽度比例
    /// </summary>
    @LabelAnnotation(name = "fontWidthScale", type = "Float", def = "0")
    public float fontWidthScale;
    /// <summary>
    /// 字体下标
    /// </summary>
    @LabelAnnotation(name = "fontIndex", type = "Integer", def = "0")
    public int fontIndex;

    /// <summary>
    /// 黑体
    /// </summary>
    @LabelAnnotation(name = "fontBold", name2 = "fontBlod", type = "Integer", def = "0")
    public int fontBold;

    /// <summary>
    /// 是否倾斜
    /// </summary>
    @LabelAnnotation(name = "fontItalic", type = "Integer", def = "0")
    public int fontItalic;

    /// <summary>
    /// 是否有下划线
    /// </summary>
    @LabelAnnotation(name = "fontUnderline", type = "Integer", def = "0")
    public int fontUnderline;

    /// <summary>
    /// 排列模式
    /// </summary>
    @LabelAnnotation(name = "textAlignMode", type = "Integer", def = "0")
    public int textAlignMode = 0;

    /// <summary>
    /// 字符间隔
    /// </summary>
    @LabelAnnotation(name = "textCellSpace", type = "Float", def = "0")
    public float textCellSpace = 0;

    /**
     * KmElementCode1D declares no constructor, so it reaches ElementBase through this one with a
     * null argument.
     */
    public KmElementFont() {
        super(null);
    }
}
