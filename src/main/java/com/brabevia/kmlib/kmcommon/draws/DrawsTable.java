/*
 * Renders a table element. buildBitmap draws the outer border, then walks the grid row by row,
 * letting drawCell place each cell's linked label element and its inner border lines, and finally
 * calls doRotateAndMirror. Row heights, column widths and stroke widths are kept in millimetres
 * for the KMCellBody geometry calls and converted to print pixels for drawing. rowsizes, colsizes,
 * cells and m_lb are public and must be filled in before buildBitmap. drawCell rewrites the
 * position and size of each linked element before rebuilding its bitmap.
 */
package com.brabevia.kmlib.kmcommon.draws;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextUtils;

import com.brabevia.kmlib.kmcommon.utils.UnitConvert;
import com.brabevia.kmlib.kmprintsdk.entity.labelEntity.ElementBase;
import com.brabevia.kmlib.kmprintsdk.entity.labelEntity.ElementText;
import com.brabevia.kmlib.kmprintsdk.entity.labelEntity.KMCellArray;
import com.brabevia.kmlib.kmprintsdk.entity.labelEntity.KMCellBody;
import com.brabevia.kmlib.kmprintsdk.entity.labelEntity.LabelModel;

import java.util.List;

import app.imaging.Logger;
import app.imaging.ThreadUtils;

public class DrawsTable extends DrawsFont {
    /// <summary>
    /// 行数
    /// </summary>
    public int rowcount = 3;
    /// <summary>
    /// 列数
    /// </summary>
    public int colcount = 3;
    /// <summary>
    /// 外边框宽度
    /// </summary>
    private float strokeOuter;
    /// <summary>
    /// 内边框宽度
    /// </summary>
    private float strokeInner;
    /// <summary>
    /// 行高数组
    /// </summary>
    public List<Float> rowsizes;
    /// <summary>
    /// 列宽数组
    /// </summary>
    public List<Float> colsizes;
    /// <summary>
    /// 单元格
    /// </summary>
    public KMCellArray cells;

    /**
     * Half a millimetre in print pixels, set in buildBitmap; each cell's content is shrunk by it
     * and inset by half of it on each side.
     */
    private float margin;

    /**
     * These hold the pixel values of strokeOuter and strokeInner, while those plain fields keep
     * millimetres for the KMCellBody calls.
     */
    private final float mmStrokeOuter;
    private final float mmStrokeInner;
    /**
     * Elements referenced by a cell's elementId are looked up here, so it must be set whenever any
     * cell has one.
     */
    public LabelModel m_lb = null;
    public DrawsTable(float elementwidth, float elementheight, int rotate, int mirror, float printDpi, float m_strokeInner, float m_strokeOuter) {
        super(elementwidth, elementheight, rotate, mirror, printDpi);
        this.strokeOuter = m_strokeOuter;
        this.strokeInner = m_strokeInner;
        this.mmStrokeOuter = UnitConvert.mm2PrintPX(this.strokeOuter);
        this.mmStrokeInner = UnitConvert.mm2PrintPX(this.strokeInner);
    }

    @Override
    public Bitmap buildBitmap() {
        ThreadUtils.markStart();
        Logger.logPlain("画表:(" + this.width + "," + this.height + "," + this.rotation + "," + mmStrokeOuter + ")");
        // Must be set before drawCell runs, since drawCell sizes and offsets content by it.
        margin = UnitConvert.mm2PrintPX(0.5f);
        originBmp = Bitmap.createBitmap((int) this.width, (int) this.height, Bitmap.Config.ARGB_8888);
        Canvas drawcanvas = new Canvas(originBmp);
        Paint p = new Paint();
        p.setStyle(Paint.Style.STROKE);
        p.setAntiAlias(true);
        p.setColor(Color.BLACK);

        // The border is inset by half its width. Example: a 4 px stroke gives a rect from 2 to
        // width-2, so all 4 px stay on the bitmap; zero or less skips the border.
        if (mmStrokeOuter > 0F) {
            p.setStrokeWidth(mmStrokeOuter);
            float offset = mmStrokeOuter / 2F;
            RectF rect = new RectF(offset, offset, this.width - offset, this.height - offset);
            drawcanvas.drawRect(rect, p);
        }

        float startx = 0F;
        float starty = mmStrokeOuter;
        // drawLine, used for the inner borders, ignores the paint style, so only the stroke width
        // set here matters for those lines.
        p.setStyle(Paint.Style.FILL);
        p.setStrokeWidth(mmStrokeInner);
        KMCellBody curcell = null;
        for (int r = 0; r < rowcount; r++) {
            startx = mmStrokeOuter;
            float rowheight = UnitConvert.mm2PrintPX(rowsizes.get(r));//行高没有单元设置高度，其行高指数组中的内容
            // The column index advances inside the loop: by colSpan after a cell, which skips
            // merged columns and must be at least 1, or by 1 for an empty slot. Example: colcount
            // 3 with a cell at c=0 and colSpan 2 goes next to c=2.
            for (int c = 0; c < colcount; ) {
                float colwidth = UnitConvert.mm2PrintPX(colsizes.get(c));//列宽都没设置，其列宽指数组中的内容
                // Column comes first, then row.
                curcell = cells.getCellAt(c, r);
                if (curcell != null) {
                    float xx = drawCell(drawcanvas, curcell, c, r, p);
                    startx += xx;//合并单元格要重新计算其应有的允许画的宽度（面积）

                    c = c + curcell.colSpan;//跳过合格占用的单元格
                } else {
                    // An empty slot draws nothing; only the running position moves.
                    startx += colwidth + mmStrokeInner;
                    c++;
                }
            }
            starty += rowheight + mmStrokeInner;
        }
        Logger.logPlain("画表元素[" + startx + "," + starty + "]完成：" + ThreadUtils.elapsed() + "ms");
        doRotateAndMirror();
        return originBmp;
    }

    /// <summary>
    /// 为单元格填充内容
    /// </summary>
    private float drawCell(Canvas canvas, KMCellBody curcell, int c, int r, Paint pt) {
        // Size and position are computed in millimetres from the size arrays and strokes, then
        // converted once to pixels; drawing uses these pixel values.
        PointF ptsize = curcell.calcCellSize(c, r, colsizes, rowsizes, strokeInner);
        float cellcx = curcell.CellPosX(colsizes, rowsizes, strokeOuter, strokeInner);//单元格的毫米坐标
        float cellcy = curcell.CellPosY(colsizes, rowsizes, strokeOuter, strokeInner);
        float cellx = UnitConvert.mm2PrintPX(cellcx);
        float celly = UnitConvert.mm2PrintPX(cellcy);
        float cellwidth = UnitConvert.mm2PrintPX(ptsize.x);
        float cellheight = UnitConvert.mm2PrintPX(ptsize.y);

        // Tiny or zero-sized cells are clamped to 10 px in each direction.
        if (cellwidth < 10) {
            cellwidth = 10;
        }
        if (cellheight < 10) {
            cellheight = 10;
        }
        if (!TextUtils.isEmpty(curcell.elementId)) {
            // When no element matches the id, the cell only gets its border lines.
            ElementBase b = m_lb.findBElement(curcell.elementId);
            if (b != null) {
                // The element is moved to the origin and sized to the cell minus the margin,
                // converted back to millimetres, so its rebuilt bitmap fits the cell; this
                // overwrites the element's own values.
                b.ElementLeft = 0;
                b.ElementTop = 0;
                b.ElementWidth = UnitConvert.PrintPX2mm(cellwidth - margin);
                b.ElementHeight = UnitConvert.PrintPX2mm(cellheight - margin);
                b.scale = 1;
                b.buildBitmap();
                if (b.type == ElementBase.ELEMENTTYPE.TEXT) {
                    StringBuilder sb = new StringBuilder();
                    sb.append("画单元(" + c + "," + r + "),");
                    sb.append("坐标(" + cellcx + "," + cellcy + "),");
                    sb.append("尺寸(" + cellwidth + "," + cellheight + ")");
                    sb.append("-->" + curcell.colSpan + "," + curcell.rowSpan + "-->" + b.type + ":" + b.data);
                    sb.append("-->" + b.normalBmp.getWidth() + "," + b.normalBmp.getHeight());
                    sb.append("-->" + ((ElementText)b).fontSize);
                    Logger.logPlain(sb.toString());
                }
                //todo:这里要注意，如果是2D码元素，此刻重设了宽和高，把b元素原来的宽和高改变了
                //所以建议不使用b.madeBmp,使用b.rotatedBmp
                float offset = margin / 2F;

                if (b.type == ElementBase.ELEMENTTYPE.BARCODE2D) {
                    //2维元素考虑居中处理
                    int bmpw = b.rotatedBmp.getWidth();
                    int bmph = b.rotatedBmp.getHeight();
                    // Integer division centres the code. Example: cellwidth 100, margin 6 and bmpw
                    // 81 give 13/2 = 6, so the left edge lands at cellx+3+6; a bitmap wider than
                    // the cell gets a negative offset.
                    float w = (int) (cellwidth - margin - bmpw) / 2;

                    float h = (int) (cellheight - margin - bmph) / 2;
                    canvas.drawBitmap(b.rotatedBmp, (int) (cellx + offset + w), (int) (celly + offset + h), null);
                } else {

                    // src and dst are the same size, so the top-left cell-sized part of rotatedBmp
                    // is copied without scaling.
                    Rect src = new Rect(0, 0, (int) (cellwidth - margin), (int) (cellheight - margin));
                    Rect dst = new Rect((int) (cellx + offset), (int) (celly + offset), (int) (cellx + cellwidth - offset), (int) (celly + cellheight - offset));
                    canvas.drawBitmap(b.rotatedBmp, src, dst, null);
                }
            }
        }
        // Half the inner stroke, rounded up, places each line beyond the cell edge so the stroke
        // is centred in the gap between cells. Example: 3 px gives innerh 2.
        int innerh = (int) Math.ceil(mmStrokeInner / 2F);
        if (mmStrokeInner > 0F) {
            //画内边框
            if ((curcell.rowSpan + r) < rowcount) {
                //底部内横线：不是最后一行就画
                float x2 = cellx + cellwidth;
                float yy = celly + cellheight + innerh;
                // With a neighbour to the right, the line is extended by innerh so it meets the
                // vertical line at the corner.
                if ((curcell.colSpan + c) < colcount) {
                    x2 += innerh;
                }
                canvas.drawLine(cellx, yy, x2, yy, pt);
            }
            // Example: colcount 3 with a cell at c=1 and colSpan 2 sums to 3, so no right line is
            // drawn and the outer border closes that side.
            if ((curcell.colSpan + c) < colcount) {
                //右侧内竖线，不是最后一列就画
                float x = cellx + cellwidth + innerh;

                float y2 = cellheight + celly;
                if ((curcell.colSpan + c) < colcount) {
                    y2 += mmStrokeInner;
                }
                canvas.drawLine(x, celly, x, y2, pt);
            }
        }
        // Returns the clamped pixel width without the inner stroke, which the caller adds to
        // startx.
        return cellwidth;
    }
}
