/*
 * Renders a grid table into one ARGB bitmap: an optional outer border, then each cell from
 * cellArray, where a linked label element is rebuilt at the cell's size and copied in, plus grid
 * lines between cells. renderTable walks rows and columns, skipping columns covered by a cell's
 * colSpan, and calls drawCell for each occupied slot. drawCell takes position and size from the
 * cell's own methods using colWidths, rowHeights and the spacings, converting them with
 * mm2PrintPX. colWidths, rowHeights, cellArray and labelModel must be set before renderTable,
 * which also sets borderWidth for drawCell.
 */
package app.barcode;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextUtils;

import com.brabevia.kmlib.kmcommon.utils.UnitConvert;

import app.imaging.Logger;
import app.imaging.ThreadUtils;

import com.brabevia.kmlib.kmprintsdk.entity.labelEntity.ElementBase;
import com.brabevia.kmlib.kmprintsdk.entity.labelEntity.ElementText;
import com.brabevia.kmlib.kmprintsdk.entity.labelEntity.KMCellArray;
import com.brabevia.kmlib.kmprintsdk.entity.labelEntity.KMCellBody;
import com.brabevia.kmlib.kmprintsdk.entity.labelEntity.LabelModel;

import java.util.List;

public class TableElement extends TextImageBase {

    private final float outerBorder; //表格外边框
    private final float gridLine; //网格线
    /**
     * Stays 0 until renderTable sets it, so drawCell reads a useful value only during rendering.
     */
    private float borderWidth;

    /**
     * colWidths and rowHeights need at least columnCount and rowCount entries, or the list lookups
     * throw.
     */
    public int rowCount = 3;//默认三行三列
    public int columnCount = 3;
    public List<Float> colWidths;
    public List<Float> rowHeights;
    public LabelModel labelModel;
    public KMCellArray cellArray;
    private float spacingX;
    private float spacingY;

    /**
     * spY comes before spX: spX sets spacingX and the outer border width, while spY sets spacingY
     * and the grid line width. Both spacings are also passed unconverted to the cell size and
     * position methods.
     */
    public TableElement(float w, float h, int rotation, int mirror, float dpi,float spY,float spX) {
        super(w, h, rotation, mirror, dpi);
        spacingX=spX;
        spacingY=spY;
        outerBorder= UnitConvert.mm2PrintPX(spacingX);
        gridLine= UnitConvert.mm2PrintPX(spacingY);
    }

    /**
     * Draws one cell's content and its bottom and right grid lines, and returns the cell width in
     * pixels after the minimum below is applied.
     */
    private float drawCell(Canvas canvas, KMCellBody cell, int col, int row, Paint paint) {
        PointF size=cell.calcCellSize(col, row, colWidths, rowHeights,spacingY);
        float cellX= cell.CellPosX(colWidths,rowHeights,spacingX,spacingY);//相对于表格位置
        float cellY= cell.CellPosY(colWidths,rowHeights,spacingX,spacingY);
        float sx= UnitConvert.mm2PrintPX(cellX);
        float sy=UnitConvert.mm2PrintPX(cellY);
        float x=sx;
        float y=sy;

        float cw = UnitConvert.mm2PrintPX(size.x);
        float ch =UnitConvert.mm2PrintPX(size.y);
        // Sizes below 10 pixels are raised to 10, so a collapsed cell still has room for content.
        cw = cw<10?10:cw;
        ch = ch<10?10:ch;

        if(!TextUtils.isEmpty(cell.elementId)) {
            ElementBase element=labelModel.findBElement(cell.elementId);
            if(element!=null) {
                //按单元格尺寸重建元素位图
                element.ElementLeft =0;
                element.ElementTop =0;
                element.ElementWidth= UnitConvert.PrintPX2mm(cw-borderWidth);
                element.ElementHeight= UnitConvert.PrintPX2mm(ch-borderWidth);
                element.scale=1;
                element.buildBitmap();

                if(element.type== ElementBase.ELEMENTTYPE.TEXT){
                    // Text elements are logged, and the cast to ElementText relies on the TEXT
                    // type check.
                    Logger.logPlain("画单元("+col+","+row+"),坐标("+cellX+","+cellY+"),尺寸("+cw+","+ch+")-->" +
                            ""+cell.colSpan+","+cell.rowSpan+"-->"+ element.type+":"+element.data+
                            "-->"+element.normalBmp.getWidth()+","+element.normalBmp.getHeight()+"-->"+
                            ((ElementText) element).fontSize);
                }

                float halfBorder=borderWidth/2; //计算时候，从外面往里面计算
                if(element.type==ElementBase.ELEMENTTYPE.BARCODE2D) {
                    int pw=element.rotatedBmp.getWidth();
                    int ph=element.rotatedBmp.getHeight();
                    // 2D barcodes keep their size and are centred. The cast comes before the
                    // halving, so with cw 100, borderWidth 6 and pw 80 dx is 7, and a code wider
                    // than the cell gives a negative offset.
                    int dx=(int)(cw-borderWidth-pw)/2;//居中
                    int dy=(int)(ch-borderWidth-ph)/2;
                    canvas.drawBitmap(element.rotatedBmp, (int)(x+halfBorder+dx), (int)(y+halfBorder+dy), null);
                }else{
                    // Other elements copy the top-left (cw-borderWidth) x (ch-borderWidth) pixels
                    // into a destination of that same size, inset by half the border.
                    Rect src=new Rect(0,0,(int)(cw-borderWidth),(int)(ch-borderWidth));
                    Rect dst=new Rect((int)(x+halfBorder),(int)(y+halfBorder),(int)(x+cw-halfBorder),(int)(y+ch-halfBorder));
                    canvas.drawBitmap(element.rotatedBmp, src, dst,null);
                }
            }
        }
        //---
        int lw=(int) (Math.ceil(gridLine / 2.0f));
        // lw is half the grid line rounded up: gridLine 3 gives lw 2, and each line is drawn lw
        // beyond the cell edge.
        if(gridLine>0){
            //边框线,row，col方向
            if(row+cell.rowSpan<rowCount){
                float sx0=x;
                float ex0=x+cw;
                // Non-final columns extend the bottom line by lw so it meets the vertical line to
                // its right.
                if(col+cell.colSpan < columnCount)  ex0+=lw; //colSpan:多列
                float sy0=y+ch+lw;
                canvas.drawLine(sx0,sy0,ex0,sy0,paint);
            }
            // Cells spanning into the last column get no right line, leaving that edge to the
            // outer border.
            if(col+cell.colSpan < columnCount){//
                float sy0=y;
                float ey0=y+ch;
                if(col+cell.colSpan < columnCount) ey0+=gridLine;//为了对齐，不然出现不一样长的情况（竖）
                float sx0=x+cw+lw;
                canvas.drawLine(sx0,sy0,sx0,ey0,paint);
            }
        }
        return cw;
    }

    public Bitmap renderTable() {
        ThreadUtils.markStart();
        Logger.logPlain("画表:("+this.width+","+this.height+","+rotation+","+this.outerBorder+")");
        // Must be set before any drawCell call, because drawCell insets every element by it.
        borderWidth = UnitConvert.mm2PrintPX(0.5f);
        bitmap = Bitmap.createBitmap((int) width, (int) height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        paint.setStyle(Paint.Style.STROKE);
        paint.setAntiAlias(true);
        paint.setColor(Color.BLACK);
        float cur_w = 0, cur_h = 0; //画过的宽度
        //先画边框
        if(outerBorder>0) {
            paint.setStrokeWidth(outerBorder);
            // Inset by half the stroke so the whole border lies inside the bitmap.
            float  dms=outerBorder/2;
            canvas.drawRect(new RectF(dms, dms, width - dms, height - dms), paint);
        }
        // drawLine still strokes with this width whatever the style, so the grid lines use
        // gridLine.
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(gridLine);
        // cur_w and cur_h are only reported in the final log; cell placement comes from the cells'
        // own position methods.
        cur_h += outerBorder;
        for (int row = 0; row < rowCount; row++) {
            float rh= UnitConvert.mm2PrintPX(rowHeights.get(row));
            cur_w = outerBorder;
            for (int col = 0; col < columnCount; ) {
                float cw = UnitConvert.mm2PrintPX(colWidths.get(col));
                KMCellBody cell = cellArray.getCellAt( col, row);
                if (cell != null) {
                    cur_w += drawCell(canvas,cell,col,row,paint);
                    // A colSpan of at least 1 is needed for the loop to move on; a 3-column merge
                    // at col 0 skips straight past the row.
                    col += cell.colSpan; // 跳过合并的列
                }else{
                    //计算宽度
                    cur_w += cw+gridLine; //这里计算宽度，是只有contour影响
                    col++;
                }
            }
            cur_h += rh+gridLine;//这里计算高度，存在row和contour影响
        }
        Logger.logPlain("画表元素["+cur_w+","+cur_h+"]完成："+ ThreadUtils.elapsed() + "ms");
        applyTransforms();
        return bitmap;
    }
}
