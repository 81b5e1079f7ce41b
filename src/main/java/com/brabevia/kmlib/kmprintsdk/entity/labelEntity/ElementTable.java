/*
 * Models a table on a label: per-row heights and per-column widths in millimetres, an outer and an
 * inner stroke width, and a grid of cells whose bodies can link to separate elements held by the
 * owning label model. The row and column edit methods change the size lists, the counts and the
 * cell grid together. They then call incSize, which turns on-screen pixel deltas into millimetres
 * and hands them to setSize, which scales every row and column in proportion. Rendering passes
 * these lists to TableElement; hit testing and selection drawing map between screen pixels and
 * cell positions for each quarter-turn rotation. Preview and print evaluation walk the grid and
 * forward to each linked element.
 */
package com.brabevia.kmlib.kmprintsdk.entity.labelEntity;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextUtils;

import app.barcode.TableElement;
import com.brabevia.kmlib.kmcommon.common.KMini;
import app.imaging.Logger;
import app.imaging.ToastUtil;
import com.brabevia.kmlib.kmcommon.utils.UnitConvert;

import com.brabevia.kmlib.kmprintsdk.annotation.LabelAnnotation;
import com.brabevia.kmlib.kmprintsdk.entity.DataRow;

import java.util.ArrayList;
import java.util.List;

/**
 * rowcount and colcount are kept equal to rowsizes.size() and colsizes.size() by init and by every
 * row or column edit here; loops elsewhere use the counts to bound lookups in the lists, so
 * changing one without the other breaks them.
 */
@SuppressWarnings("WeakerAccess")
public class ElementTable extends ElementFont
{

    /**
     * 表格行数
     */
    @LabelAnnotation(name = "rowcount", type = "Integer", def = "3")
    public int rowcount = 3;

    /**
     * 表格列数
     */
    @LabelAnnotation(name = "colcount", type = "Integer", def = "3")
    public int colcount = 3;

    /**
     * 每行的高度
     */
    @LabelAnnotation(name = "rowsizes", type = "ListFloat", def = "0")
    public List<Float> rowsizes;

    /**
     * 每列的宽度
     */
    @LabelAnnotation(name = "colsizes", type = "ListFloat", def = "0")
    public List<Float> colsizes;

    /**
     * 边线宽度
     */
    @LabelAnnotation(name = "strokeWidth", type = "Float", def = "0.5")
    public float strokeWidth = 0.5f;
    /**
     * 外框边线宽度
     */
    @LabelAnnotation(name = "strokeWidthOut", type = "Float", def = "0.5")
    public float strokeWidthOut = 0.5f;

    /**
     * 各个单元格
     */
    @LabelAnnotation(name = "cells", type = "KMCellArray")
    public KMCellArray cells;

    public ElementTable(LabelModel parent)
    {
        super(parent, ElementBase.ELEMENTTYPE.TABLE, "", 0, 0, 15, 9,1);
        // With 15 by 9 mm, an outer stroke of 0.3 and an inner stroke of 0.15, init gives columns
        // of (15 - 0.6 - 0.3) / 3 = 4.7 mm and rows of (9 - 0.6 - 0.3) / 3 = 2.7 mm.
        init(3, 3, 15, 9, 0.3f, 0.15f);
    }

    public ElementTable(LabelModel parent, int cols, int rows, float left, float top, float width, float height,
                        float strokeWidthOut, float strokeWidth, float scale)
    {
        super(parent, ElementBase.ELEMENTTYPE.TABLE, "", left, top, width, height, scale);
        init(cols, rows, width, height, strokeWidthOut, strokeWidth);
    }

    /**
     * Splits the given outer size evenly into rows and columns after removing the strokes, so the
     * size lists, the counts and the cell grid start consistent; it overwrites the stroke defaults
     * set on the fields.
     */
    private void init(int cols, int rows, float width, float height,
                      float strokeWidthOut, float strokeWidth)
    {

        // Zero or negative counts are raised to one, which also keeps the divisions below off
        // zero.
        if (cols <= 0) cols = 1;
        if (rows <= 0) rows = 1;

        this.rowcount = rows;
        this.colcount = cols;

        rowsizes = new ArrayList<>();
        colsizes = new ArrayList<>();

        this.strokeWidth = strokeWidth;
        this.strokeWidthOut = strokeWidthOut;

        // Each size subtracts two outer strokes and one inner stroke per gap between neighbours,
        // then divides what remains evenly among the columns or rows.
        float colw = (width - strokeWidthOut * 2 - strokeWidth * (this.colcount - 1)) / cols;
        float rowh = (height - strokeWidthOut * 2 - strokeWidth * (this.rowcount - 1)) / rows;

        for (int i = 0; i < this.rowcount; i++)
        {
            rowsizes.add(rowh);
        }
        for (int i = 0; i < this.colcount; i++)
        {
            colsizes.add(colw);
        }

        // The grid is created with columns first, matching the (cols, rows) order used for the
        // lists above.
        cells = new KMCellArray(cols, rows);
    }

    /**
     * 在页面指定位置，新加表格
     */
    public static ElementTable newTable(LabelModel lm, int cols, int rows, int PageRelative)
    {
        // Stroke widths and the cell size come from KMini settings, with the literals used when a
        // key is absent.
        KMini cr = KMini.getInstance();
        float strokeWidthOut = cr.getFloat("ELEMENTTABLE_STROKEOUT", 0.3f);
        float strokeWidth = cr.getFloat("ELEMENTTABLE_STROKEIN", 0.3f);
        float cellw = cr.getFloat("ELEMENTTABLE_CELLWIDTH", 9.6f);
        float cellh = cr.getFloat("ELEMENTTABLE_CELLHEIGHT", 6.2f);
        // The table size is built from the cell size, so init recovers it: 3 columns give 9.6 * 3
        // + 0.6 + 0.6 = 30.0 mm, and (30.0 - 0.6 - 0.6) / 3 = 9.6 again.
        float tablew = cellw * cols + strokeWidthOut * 2 + strokeWidth * (cols - 1);
        float tableh = cellh * rows + strokeWidthOut * 2 + strokeWidth * (rows - 1);
        // The label model picks the top-left point for a block of this size; PageRelative is
        // passed through unchanged.
        PointF start = lm.findAvailablePlace(tablew , tableh, PageRelative);
        Logger.logPlain("新建表格(" + rows + "," + cols + "),单元格(" + tablew + "," + tableh + ")" + "-->尺寸(" + tablew + "," + tableh + ")");
        //生成指定行列的表格
        return new ElementTable(lm, cols, rows, start.x, start.y, tablew, tableh, strokeWidthOut, strokeWidth, lm.scale);
    }


    @Override
    public void buildBitmap()
    {
        // The base class runs first; the table then replaces normalBmp and rotatedBmp with its own
        // output.
        super.buildBitmap();
        TableElement et = new TableElement(ElementWidth, ElementHeight, Rotation, Mirror, m_owner.PageDpi, strokeWidth, strokeWidthOut);
        et.labelModel = m_owner;
        // The lists are assigned, not copied, so the renderer reads this table's current sizes.
        et.rowHeights = rowsizes;
        et.colWidths = colsizes;
        et.rowCount = rowcount;
        et.columnCount = colcount;
        et.cellArray=cells;
        // renderTable must run only after every field above is set, since it reads them to produce
        // both bitmaps.
        et.renderTable();
        // draw blits rotatedBmp, so that is the one that must match the rotation.
        normalBmp = et.bitmap;
        rotatedBmp = et.resultBitmap;
    }

    /**
     * 删除行，依据每行的高度重新计算总高度，并排版到页面
     */
    public boolean deleteRow(int row)
    {
        // An index out of range is refused silently, with no toast, unlike the last-row case.
        if (row < 0 || row >= rowsizes.size())
        {
            return false;
        }
        if (rowsizes.size() <= 1)
        {
            ToastUtil.show("只有一行，不能再删除");
            return false;
        }
        // The grid is changed first; the sizes and the count are touched only if decRow reports
        // success, so the lists never drift from the grid.
        if (cells.decRow(row))
        {
            // The height is read before removal because it is needed afterwards to shrink the
            // element.
            float rowsize_del = rowsizes.get(row);
            // row is an int, so List.remove(int) removes by index rather than looking for an equal
            // Float.
            rowsizes.remove(row);
            rowcount--;

            // incSize takes deltas in on-screen pixels, so a vertical table loses the row along
            // its on-screen width; the millimetre size is converted with MM2ViewPx.
            if (isVertical())
            {
                incSize(-MM2ViewPx(rowsize_del), 0);
            }
            else
            {
                incSize(0, -MM2ViewPx(rowsize_del));
            }
            return true;
        }
        return false;
    }

    /**
     * 删除列，依据每列的宽度重新计算总宽度，并排版到页面
     */
    public boolean deleteCol(int col)
    {
        // Mirrors deleteRow: bad indexes are refused silently, and the last column is refused with
        // a toast.
        if (col < 0 || col >= colsizes.size())
        {
            return false;
        }
        if (colsizes.size() <= 1)
        {
            ToastUtil.show("只有一列，不能再删除");
            return false;
        }

        // Width and count change only when the grid accepts the removal.
        if (cells.decCol(col))
        {
            float colsize_del = colsizes.get(col);
            colsizes.remove(col);
            colcount--;

            // On a vertical table a column runs along the on-screen height, so the height delta is
            // the one reduced.
            if (isVertical())
            {
                incSize(0, -MM2ViewPx(colsize_del));
            }
            else
            {
                incSize(-MM2ViewPx(colsize_del), 0);
            }
            return true;
        }
        return false;
    }

    public void setCellContent(int col, int row, String content)
    {
        KMCellBody cb = cells.getCellOn(col, row);
        // No cell body at that position means nothing is written.
        if (cb == null) return;

        ElementBase target;
        // A cell that already links to an element reuses it instead of creating a second one.
        if (cb.elementId != null)
        {
            target = m_owner.findBElement(cb.elementId);
        }
        else
        {
            // -------------------------------------------------------- 新增文本对象
            target = new ElementText(m_owner, this.content, 0, 0, 10, 5, 0, 0, 1);
            // The id must exist before the element is registered under it and stored on the cell.
            target.mkid();
            // The parent id and the row and column let the text element be traced back to this
            // table and cell.
            target.parentID = this.Id;
            target.parentRow = row;
            target.parentCol = col;
            // The element is registered with the owner by id, and the cell keeps only the id.
            m_owner.replaceElementsB(target.Id, target);
            cells.getCellAt(col, row).elementId = target.Id;
        }
        // content and data are both set, so whichever one a later step reads shows the new text.
        target.content = content;
        target.data = content;
    }

    public boolean insertRow(int row)
    {
        // At most 10 rows; an eleventh is refused with a toast.
        if (rowsizes.size() >= 10)
        {
            ToastUtil.show("已有10行，不能再添加");
            return false;
        }

        // The new row copies the height of the row at that index, which must already exist or
        // ArrayList.get throws.
        float rowsize = rowsizes.get(row);
        // Inserting at the same index pushes the existing row down, so the new row appears above
        // it.
        rowsizes.add(row, rowsize);
        rowcount++;

        cells.incRow(row);
        if (isVertical())
        {
            // Grows the on-screen width on a vertical table, and the height otherwise, by the
            // copied row height.
            incSize(MM2ViewPx(rowsize), 0);
        }
        else
        {
            incSize(0, MM2ViewPx(rowsize));
        }
        return true;
    }

    /**
     * dw and dh are on-screen pixel deltas added to the rendered size.
     */
    @Override
    public void incSize(float dw, float dh)
    {
        float w = RWidth() + dw;
        float h = RHeight() + dh;
        // When vertical, on-screen width and height are swapped back before setSize, which takes
        // the element's own width and height in millimetres.
        if (isVertical())
        {
            setSize(ViewPx2MM(h), ViewPx2MM(w));
        }
        else
        {
            setSize(ViewPx2MM(w), ViewPx2MM(h));
        }
    }

    /**
     * Same as insertRow, but the copy goes after the given row, so the grid is grown at row + 1.
     */
    public boolean appendRow(int row)
    {
        if (rowsizes.size() >= 10)
        {
            ToastUtil.show("已有10行，不能再添加");
            return false;
        }

        float rowsize = rowsizes.get(row);
        rowsizes.add(row + 1, rowsize);
        rowcount++;
        cells.incRow(row + 1);

        if (isVertical())
        {
            incSize(MM2ViewPx(rowsize), 0);
        }
        else
        {
            incSize(0, MM2ViewPx(rowsize));
        }
        return true;
    }

    /**
     * Appends below the last row covered by the cell at (x, y): a cell at y = 1 with rowSpan 2
     * calls appendRow(2), and the new row lands at index 3.
     */
    public boolean appendRow(int x, int y)
    {
        KMCellBody cell = cells.getCellAt(x, y);
        return appendRow(y + cell.rowSpan - 1);
    }

    public boolean insertCol(int col)
    {
        // More than 9 columns means 10 already, the same cap as for rows.
        if (colsizes.size() > 9)
        {
            ToastUtil.show("已有10列，不能再添加");
            return false;
        }

        // The new column copies the width of the column at that index and is placed before it.
        float colsize = colsizes.get(col);
        colsizes.add(col, colsize);
        colcount++;

        cells.incCol(col);

        // On a vertical table a column adds to the on-screen height.
        if (isVertical())
        {
            incSize(0, MM2ViewPx(colsize));
        }
        else
        {
            incSize(MM2ViewPx(colsize), 0);
        }
        return true;
    }

    /**
     * Like insertCol, but the copied column goes after the given one, and the grid grows at col +
     * 1.
     */
    public boolean appendCol(int col)
    {
        if (colsizes.size() > 9)
        {
            ToastUtil.show("已有10列，不能再添加");
            return false;
        }
        float colsize = colsizes.get(col);
        colsizes.add(col + 1, colsize);
        colcount++;
        cells.incCol(col + 1);

        if (isVertical())
        {
            incSize(0, MM2ViewPx(colsize));
        }
        else
        {
            incSize(MM2ViewPx(colsize), 0);
        }
        return true;
    }

    /**
     * Appends after the last column covered by the cell at (x, y), using its colSpan the same way
     * appendRow uses rowSpan.
     */
    public boolean appendCol(int x, int y)
    {
        KMCellBody cell = cells.getCellAt(x, y);
        return appendCol(x + cell.colSpan - 1);
    }


    /**
     * Merging is left to the cell array, which receives this table along with both corner
     * positions.
     */
    public ElementBase joinCells(int from_x, int from_y, int to_x, int to_y)
    {
        return cells.Join(this, from_x, from_y, to_x, to_y);
    }

    /**
     * 计算给定坐标落点在哪个单元格中，落在外框线和单元格边线上时，返回null
     *
     * @param origin_x 相对于屏幕原点的坐标
     * @param origin_y 相对于屏幕原点的坐标
     */
    public KMCellBody selectCell(float origin_x, float origin_y)
    {
        // Makes the point relative to the element's on-screen top-left corner.
        origin_x -= RectLeft();
        origin_y -= RectTop();

        // Pixels become millimetres, then are divided by scale so they match the unscaled sizes in
        // the lists.
        float x_mm = UnitConvert.Px2MM(origin_x) / scale;
        float y_mm = UnitConvert.Px2MM(origin_y) / scale;

        //落点落在外框线上时，则返回null
        float rect_border = 6;
        // The border test uses the pixel offsets, not millimetres, so any tap within 6 pixels of
        // an edge finds no cell.
        if (origin_x < rect_border || origin_y < rect_border
                || origin_x > RWidth() - rect_border
                || origin_y > RHeight() - rect_border)
        {
            return null;
        }

        // Each case undoes one quarter turn so x_mm and y_mm are in the table's unrotated frame,
        // which is what calcCellPos uses.
        int turns = UnitConvert.angle2rotation(Rotation);

        switch (turns)
        {
            case 1:
            {
                float oldX = x_mm;
                x_mm = y_mm;
                y_mm = UnitConvert.Px2MM(RWidth() / scale) - oldX;
                break;
            }
            case 2:
            {
                x_mm = UnitConvert.Px2MM(RWidth() / scale) - x_mm;
                y_mm = UnitConvert.Px2MM(RHeight() / scale) - y_mm;
                break;
            }
            case 3:
            {
                float oldX = x_mm;
                x_mm = UnitConvert.Px2MM(RHeight() / scale) - y_mm;
                y_mm = oldX;
                break;
            }
        }

        // Only header cells with a body are tested, so a merged block is matched once, through its
        // own position and spanned size.
        for (int y = 0; y < rowcount; y++)
        {
            List<KMCell> row = cells.getRow(y);
            int size = row.size();
            for (int x = 0; x < size; x++)
            {
                KMCell cell_at = row.get(x);
                if (cell_at.isHeader())
                {
                    KMCellBody cb = cell_at.body;
                    if (cb != null)
                    {
                        PointF p1 = cb.calcCellPos(colsizes, rowsizes, strokeWidthOut, strokeWidth);
                        PointF p2 = cb.calcCellSize(x, y, colsizes, rowsizes, strokeWidth);
                        //判断落点的位置落在了哪个单元格中，用移动像素点游标，缩小比较范围，一定程度上解决单元格边界的点击识别的问题。
                        int inset = 1;
                        // The 1 mm inset trims each side: a cell starting at 0.3 mm and 9.6 mm
                        // wide accepts x from 1.3 up to, but not including, 8.9.
                        if (x_mm >= (p1.x + inset) && x_mm < (p1.x + p2.x - inset) && y_mm >= (p1.y + inset)
                                && y_mm < (p1.y + p2.y - inset))
                        {
                            return cb;
                        }
                    }
                }
            }
        }
        // A point in a stroke gap or an inset margin matches no cell.
        return null;
    }

    public void updateSelected()
    {

    }

    public void drawCellSelected(Canvas canvas)
    {
        // Paint fills by default, so each selected cell is drawn as a solid cyan block.
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(Color.CYAN);
        float xx = 0, yy = 0, ww = 0, hh = 0;
        for (int y = 0; y < rowcount; y++)
        {
            for (int x = 0; x < colcount; x++)
            {
                KMCellBody cell_at = cells.getCellAt(x, y);
                if (cell_at != null && cell_at.selected)
                {
                    // Each case places the cell's rectangle on screen for one rotation; at one
                    // quarter turn, the cell's y offset is measured in from the element's right
                    // edge, and width and height trade places.
                    int turns = UnitConvert.angle2rotation(Rotation);
                    switch (turns)
                    {
                        case 1:
                        {
                            xx = RectLeft() + RWidth() - CellPosY(cell_at) - CellHeight(cell_at) + 2;
                            yy = RectTop() + CellPosX(cell_at) + 2;
                            ww = CellHeight(cell_at) - 2;
                            hh = CellWidth(cell_at) - 2;
                            break;
                        }
                        case 2:
                        {
                            xx = RectLeft() + RWidth() - CellPosX(cell_at) - CellWidth(cell_at) + 2;
                            yy = RectTop() + RHeight() - CellPosY(cell_at) - CellHeight(cell_at) + 2;
                            ww = CellWidth(cell_at) - 2;
                            hh = CellHeight(cell_at) - 2;
                            break;
                        }
                        case 3:
                        {
                            xx = RectLeft() + CellPosY(cell_at) + 2;
                            yy = RectTop() + RHeight() - CellPosX(cell_at) - CellWidth(cell_at) + 2;
                            ww = CellHeight(cell_at) - 2;
                            hh = CellWidth(cell_at) - 2;
                            break;
                        }
                        default:
                        {
                            // Unrotated: the cell's offsets are added to the element's corner,
                            // with 2 pixels trimmed on the top-left so the highlight sits inside
                            // the strokes.
                            xx = RectLeft() + CellPosX(cell_at) + 2;
                            yy = RectTop() + CellPosY(cell_at) + 2;
                            ww = CellWidth(cell_at) - 2;
                            hh = CellHeight(cell_at) - 2;
                            break;
                        }
                    }

                    // All four values pass through applyScale with the element's scale before
                    // drawing.
                    xx = UnitConvert.applyScale(xx, scale);
                    yy = UnitConvert.applyScale(yy, scale);
                    ww = UnitConvert.applyScale(ww, scale);
                    hh = UnitConvert.applyScale(hh, scale);

                    canvas.drawRect(xx, yy, xx + ww, yy + hh, paint);
                }
            }
        }
    }

    public void calcSize()
    {
        int i = 0;
        // Total height is two outer strokes, every row and one inner stroke per gap: the loop adds
        // one inner stroke per row, and the line after it swaps the surplus one for the closing
        // outer stroke. The defaults give 0.3 + 3 * (2.7 + 0.15) + 0.3 - 0.15 = 9.0 mm.
        float h = strokeWidthOut;
        for (; i < rowcount; i++)
        {
            //累加每行的高度
            h += rowsizes.get(i);
            //再累加边线的宽度
            h += strokeWidth;
        }
        //将外边框的线的宽度加进去
        h += strokeWidthOut - strokeWidth;
        ElementHeight = h;

        i = 0;
        // Width is built the same way from the columns.
        float w = strokeWidthOut;
        for (; i < colcount; i++)
        {
            //累加每列的宽度
            w += colsizes.get(i);
            //再累加边线的宽度
            w += strokeWidth;
        }
        //将外边框的线的宽度加进去
        w += strokeWidthOut - strokeWidth;
        ElementWidth = w;
    }

    public String CellContent(KMCellBody cellBody)
    {
        // Gives the empty string when the body is null, has no linked id, or the id is not found.
        if (cellBody != null)
        {
            String id = cellBody.elementId;
            if (id != null)
            {
                ElementBase el = m_owner.findBElement(id);
                if (el != null)
                {
                    return el.content;
                }
            }
        }
        return "";
    }

    public int CellWidth(KMCellBody cellBody)
    {
        // Adds the widths of every spanned column plus the inner strokes between them: two 9.6 mm
        // columns with a 0.3 stroke make 19.5 mm, truncated to whole view pixels.
        float sum = colsizes.get(cellBody.x);
        for (int x = 1; x < cellBody.colSpan; x++)
        {
            sum += colsizes.get(cellBody.x + x);
            sum += strokeWidth;
        }
        return (int) MM2ViewPx(sum);
    }

    public int CellHeight(KMCellBody cellBody)
    {
        // A row index past the list gives a fallback of 5 rather than throwing; so does a span
        // that runs past the last row, below.
        if (cellBody.y >= rowsizes.size())
        {
            Logger.logPlain("越界了");
            return 5;
        }

        float sum = rowsizes.get(cellBody.y);
        for (int x = 1; x < cellBody.rowSpan; x++)
        {
            if (cellBody.y + x >= rowsizes.size())
            {
                return 5;
            }
            sum += rowsizes.get(cellBody.y + x);
            sum += strokeWidth;
        }
        return (int) MM2ViewPx(sum);
    }

    public int CellPosX(KMCellBody cellBody)
    {
        // The offset is the outer stroke plus each earlier column and its stroke: with x = 2, 9.6
        // mm columns and 0.3 strokes, 0.3 + 9.9 + 9.9 = 20.1 mm.
        float sum = strokeWidthOut;  //外边框的宽度
        // Clamping to colcount keeps the loop inside colsizes even if the cell index runs past it.
        int ex = Math.min(cellBody.x, colcount);
        for (int x = 0; x < ex; x++)
        {
            sum += colsizes.get(x);
            sum += strokeWidth;
        }
        return (int) MM2ViewPx(sum);
    }

    public int CellPosY(KMCellBody cellBody)
    {
        // Same as CellPosX, for rows and rowcount.
        float sum = strokeWidthOut;
        int ey = Math.min(cellBody.y, rowcount);
        for (int y = 0; y < ey; y++)
        {
            sum += rowsizes.get(y);
            sum += strokeWidth;
        }
        return (int) MM2ViewPx(sum);
    }

    public List<String> getNameList()
    {
        // One 1-based label per grid position in row order, covered positions of merged cells
        // included.
        List<String> list = new ArrayList<>();
        for (int y = 0; y < rowcount; y++)
        {
            for (int x = 0; x < colcount; x++)
            {
                list.add("单元格[" + (x + 1) + "," + (y + 1) + "]");
            }
        }
        return list;
    }

    @Override
    public void setSize(float new_width, float new_height)
    {
        //计算总尺寸的缩放比例并进行相应等比例缩小或者放大。
        float w = 0, h = 0;
        // The minimums are tracked so the rescale can be refused before anything changes.
        float col_min = Integer.MAX_VALUE, row_min = Integer.MAX_VALUE;
        for (int i = 0; i < colcount; i++)
        {
            float colsize_value = colsizes.get(i);
            w += colsize_value;
            //记录最小的
            if (colsize_value < col_min)
            {
                col_min = colsize_value;
            }
        }
        for (int i = 0; i < rowcount; i++)
        {
            float rowsize_value = rowsizes.get(i);
            h += rowsize_value;

            if (rowsize_value < row_min)
            {
                row_min = rowsize_value;
            }
        }
        // Each scale maps the current inner total onto the new size minus the strokes: rows of 2.7
        // mm summing to 8.1 with a new height of 12 give (12 - 0.3 - 0.6) / 8.1 ≈ 1.37, so the
        // rows become 3.7 mm.
        float w_scale = (new_width - (colcount - 1) * strokeWidth - strokeWidthOut * 2) / w;
        float h_scale = (new_height - (rowcount - 1) * strokeWidth - strokeWidthOut * 2) / h;

        //小于3毫米，不允许修改。
        if (Math.floor(col_min * w_scale) < 3)
        {
            return;
        }
        if (Math.floor(row_min * h_scale) < 3)
        {
            return;
        }

        //对每行每列的尺寸进行缩放
        for (int i = 0; i < colcount; i++)
        {
            colsizes.set(i, colsizes.get(i) * w_scale);
        }
        for (int i = 0; i < rowcount; i++)
        {
            rowsizes.set(i, rowsizes.get(i) * h_scale);
        }

        // The stored size changes only after both axes pass, so there is never a partial update.
        ElementWidth = new_width;
        ElementHeight = new_height;
    }

    @Override
    public void draw(Canvas canvas)
    {
        // With no bitmap or a pending resize, the lists are first fitted to the current size and
        // the bitmaps are rebuilt.
        if (rotatedBmp == null || isresize > 0)
        {
            setSize(ElementWidth, ElementHeight);
            buildBitmap();
        }

        int width = rotatedBmp.getWidth();
        int height = rotatedBmp.getHeight();

        // The position is converted from millimetres to print pixels, and the bitmap is drawn at
        // its own pixel size.
        int x1 = UnitConvert.mm2PrintPX(ElementLeft);
        int y1 = UnitConvert.mm2PrintPX(ElementTop);
        RectF dst = new RectF(x1, y1, x1 + width, y1 + height);
        canvas.drawBitmap(rotatedBmp, new Rect(0, 0, width, height), dst, null);

        // The base class draws last, so its output lands on top of the table.
        super.draw(canvas);
    }

    @Override
    public boolean eval_preview(DataRow row, int rownum)
    {
        KMCellBody cell;
        for (int y = 0; y < rowcount; y++)
        {

            for (int x = 0; x < colcount; x++)
            {
                cell = cells.getCellAt(x, y);

                // Only cells linked to an element are evaluated; a missing element is skipped.
                if (cell != null && !TextUtils.isEmpty(cell.elementId))
                {
                    ElementBase el = m_owner.findBElement(cell.elementId);
                    if (el != null)
                    {
                        el.eval_preview(row, rownum);
                    }
                }
            }
        }
        // Returns true whatever the linked elements return.
        return true;
    }

    @Override
    public boolean eval_print(DataRow row, SerialSet serialSet, int rownum)
    {
        KMCellBody cell;
        for (int y = 0; y < rowcount; y++)
        {

            for (int x = 0; x < colcount; x++)
            {
                cell = cells.getCellAt(x, y);

                // Print evaluation walks the grid the same way and forwards the serial settings to
                // each linked element.
                if (cell != null && !TextUtils.isEmpty(cell.elementId))
                {
                    ElementBase el = m_owner.findBElement(cell.elementId);
                    if (el != null)
                    {
                        el.eval_print(row, serialSet, rownum);
                    }
                }
            }
        }
        return true;
    }

    public ElementBase firstSelectedCell()
    {
        // Scans in row order and returns the element linked to the first selected header cell, or
        // null when none is selected.
        for (int y = 0; y < rowcount; y++)
        {
            List<KMCell> row = cells.getRow(y);

            for (int x = 0; x < colcount; x++)
            {
                KMCell cell = row.get(x);
                if (cell.isHeader() && cell.body.selected)
                {
                    KMCellBody cb = cell.getCellBody();
                    return m_owner.findBElement(cb.elementId);
                }
            }
        }
        return null;
    }

    @Override
    public ElementBase clone()
    {
        // super.clone is followed by new size lists, so resizing the copy leaves the original
        // alone; Float values are immutable, so copying the entries is enough.
        ElementTable copy = (ElementTable) super.clone();
        copy.rowsizes = new ArrayList<>();
        copy.colsizes = new ArrayList<>();
        copy.rowsizes.addAll(rowsizes);
        copy.colsizes.addAll(colsizes);

        // The copy gets a new cell array instead of sharing the original grid.
        KMCellArray cloneCells = new KMCellArray();
        copy.cells = cloneCells;
        try
        {
            // The cells are rebuilt against copy, so cloned cells refer to the new table.
            cloneCells.Nclone(copy, cells);
        }
        catch (CloneNotSupportedException e)
        {
            // If cloning the cells fails, the trace is printed and the copy is returned with
            // whatever the new array holds.
            e.printStackTrace();
        }
        return copy;
    }

    public int getSelectionNum()
    {
        int selection = 0;
        for (int i = 0; i < rowcount; i++)
        {
            List<KMCell> row = cells.getRow(i);
            for (int j = 0; j < colcount; j++)
            {
                KMCell cell = row.get(j);
                // Only header cells count, so a merged block counts once.
                if (cell.isHeader() && cell.body.selected)
                {
                    selection++;
                }
            }
        }
        return selection;
    }

    public Rect getSelectionRect()
    {
        // The result is in cell indexes with inclusive right and bottom, widened by each span;
        // with nothing selected, left is colcount and right is 0, so left is greater than right.
        int _left = colcount, _top = rowcount, _right = 0, _bottom = 0;
        for (int i = 0; i < rowcount; i++)
        {
            List<KMCell> row = cells.getRow(i);
            for (int j = 0; j < colcount; j++)
            {
                KMCell cell = row.get(j);
                if (cell.isHeader() && cell.body.selected)
                {
                    if (_left > j) _left = j;
                    if (_top > i) _top = i;
                    // A selected header at column 1 with colSpan 2 pushes right to at least 2.
                    if (_right < j + cell.body.colSpan - 1) _right = j + cell.body.colSpan - 1;
                    if (_bottom < i + cell.body.rowSpan - 1) _bottom = i + cell.body.rowSpan - 1;
                }
            }
        }
        return new Rect(_left, _top, _right, _bottom);
    }
}
