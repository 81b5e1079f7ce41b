/*
 * Parses a glyph's SVG path string, scales it from an 800-unit-wide design space to the requested
 * width, and either fills it onto a new bitmap or returns it as a Path. Parsed, already scaled
 * commands live in mCharCmds, which both entry points clear and refill. A null code skips parsing,
 * so the previous glyph is reused unchanged. Drawing optionally lays a guide frame under the
 * filled glyph when mMiVisible is set.
 */
package com.brabevia.kmlib.kmcommon.draws.HzGraph;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;

import java.util.ArrayList;
import java.util.List;

import app.svg.PathStringParser;
import app.svg.SvgPathRenderer;

public class HzGraph {

    protected final int MIBKG_COLOR = 0xFFFF0000;
    protected int CHAR_BG_COLOR = 0xFFCCCC00;

    /**
     * Only the value 1 matters here: it makes drawIt pass true as the last argument to
     * mDrawer.draw.
     */
    protected int mVersion = 0;
    protected List<SvgPathRenderer.Command> mCharCmds = new ArrayList<SvgPathRenderer.Command>(); //字形数据

    protected List<Path> mPartPolygon = new ArrayList<Path>(); //删减拼接后的字构件
    protected List<PartDirectionPath> mPartDirection = new ArrayList<PartDirectionPath>(); //删减拼接后的字构件对应的方向笔划

    protected double mRatio = 1.0; //图形变形系数
    protected SvgPathRenderer mDrawer = new SvgPathRenderer();

    /**
     * Five on, five off, with phase 1; it is applied only to the centre and diagonal lines.
     */
    PathEffect effects = new DashPathEffect(new float[] { 5, 5, 5, 5 }, 1); //虚线
    boolean mMiVisible = false;

    protected static class PartDirectionPath {
        public Path path;
        public Path arrowPath;
    }

    /**
     * Returns null when bitmap creation throws, as createBitmap does for a non-positive width or
     * height.
     */
    public Bitmap drawHz(String code, int width, int height) {
        //SVGParser解析SVG字串，存储到mCharCmds中
        //使用Canvas和Bitmap绘制字
        Bitmap bmp;
        try {
            bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        }
        catch(Exception e) {
           return null;
        }

        PathStringParser parser = new PathStringParser();

        if (code != null) {
            parser.setInput(code);

            mCharCmds.clear();

            SvgPathRenderer.Command cmd;
            while ((cmd = parser.parseNext()) != null) {
                mCharCmds.add(cmd);
            }

            // Only width sets the scale and height is ignored, e.g. width 400 gives 0.5, so design
            // point (800,600) becomes (400,300).
            mRatio = width / 800.0f; //缩放
            for(SvgPathRenderer.Command c:mCharCmds) {
                for(SvgPathRenderer.Point2 pt:c.points) {
                    pt.x = (float)(pt.x*mRatio);
                    pt.y = (float)(pt.y*mRatio);
                }
            }
        }

        drawIt(bmp);
        return bmp;
    }
    /**
     * Parses exactly as drawHz does but makes no bitmap; height is unused.
     */
    public Path makePathHz(String code, int width, int height) {
        //SVGParser解析SVG字串，存储到mCharCmds中
        PathStringParser parser = new PathStringParser();

        if (code != null) {
            parser.setInput(code);

            mCharCmds.clear();

            SvgPathRenderer.Command cmd;
            while ((cmd = parser.parseNext()) != null) {
                mCharCmds.add(cmd);
            }

            mRatio = width / 800.0f; //缩放
            for(SvgPathRenderer.Command c:mCharCmds) {
                for(SvgPathRenderer.Point2 pt:c.points) {
                    pt.x = (float)(pt.x*mRatio);
                    pt.y = (float)(pt.y*mRatio);
                }
            }
        }
        // With a null code this returns the previous commands as already scaled, without scaling
        // them again.
        return mDrawer.toPath(mCharCmds);
    }
    private void drawIt(Bitmap bmp) {
        Canvas canvas = new Canvas(bmp);

        // The frame is drawn first so the glyph fill paints over it.
        if(mMiVisible) {
            drawMiFrame(canvas, bmp.getWidth(), bmp.getHeight(), MIBKG_COLOR, effects);
        }

        Paint paint = new Paint();
        paint.setStyle(Paint.Style.FILL);

        paint.setColor(CHAR_BG_COLOR);
        mDrawer.draw(canvas, mCharCmds, paint, mVersion == 1);
    }

    private void drawMiFrame(Canvas canvas, int width, int height, int color, PathEffect effects) {
        Paint paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(color);

        // All frame lines are inset 10 pixels from each edge.
        float x = 10;
        float y = 10;
        float offset_x = width - 10;
        float offset_y = height - 10;

        canvas.drawLine(x, y, offset_x, y, paint); //top
        canvas.drawLine(x, y, x, offset_y, paint); //left
        canvas.drawLine(x, offset_y, offset_x, offset_y, paint); //bottom
        canvas.drawLine(offset_x, y, offset_x, offset_y, paint); //right

        // The dash effect is set only after the four border lines, so the border stays solid.
        paint.setPathEffect(effects);
        // Integer division rounds odd sizes down, e.g. height 101 gives 50.
        float mid_y = height/2;
        canvas.drawLine(x, mid_y, offset_x, mid_y, paint); // 水平中
        x = width/2;
        canvas.drawLine(x, y, x, offset_y, paint); // 垂直中
        // x is reset to the left inset so the diagonals run corner to corner.
        x = 10;

        canvas.drawLine(x, y, offset_x, offset_y, paint); //斜线
        canvas.drawLine(x, offset_y, offset_x, y, paint); //反斜线
    }
}
