/*
 * Renders one line object into an ARGB bitmap of the inherited width and height, choosing the
 * shape by linetype: a diagonal, a wave, a sine curve, a parabola, a graphic built by HzGraph, or
 * a full-height horizontal bar. The constructor converts thickness and wave size from millimetres
 * to print pixels. buildBitmap then sets up a black stroke paint, adds a dash pattern if one is
 * configured, and calls one drawing method. It calls doRotateAndMirror last, so rotation and
 * mirroring apply to the finished drawing. drawArrow and its helper rotateVec are public and not
 * called from buildBitmap.
 */
package com.brabevia.kmlib.kmcommon.draws;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.text.TextUtils;

import com.brabevia.kmlib.kmcommon.draws.HzGraph.HzGraph;
import com.brabevia.kmlib.kmcommon.utils.UnitConvert;

public class DrawsLine extends DrawsBase {
    /**
     * Passed unchanged to HzGraph.drawHz when linetype is 5; nothing else reads it.
     */
    String testHz = "M255,397.3c-3.1,21.9-5.1,55.9-5.9,102c-0.8,46.1-1.6,77.7-2.3,94.9c-0.8,17.2-3.5,33.2-8.2,48s-11.4,12.9-19.9-5.9c-8.6-18.8-10.5-34.8-5.9-48c4.7-13.3,9-41.4,12.9-84.4c3.9-43,4.7-76.5,2.3-100.8c-2.3-24.2-5.1-38.7-8.2-43.4c-9.4,12.5-19.9,25.4-31.6,38.7c-11.7,13.3-25.4,25.8-41,37.5c-15.6,11.7-19.2,11.7-10.5,0c8.6-11.7,18.3-25.4,29.3-41c10.9-15.6,26.1-40.6,45.7-75c19.5-34.4,31.2-59,35.2-73.8c3.9-14.8,4.7-27.3,2.3-37.5c-2.3-10.1,0.8-14.1,9.4-11.7c8.6,2.3,17.6,7.4,27,15.2c9.4,7.8,13.3,14.1,11.7,18.8c-1.6,4.7-4.7,9.8-9.4,15.2c-4.7,5.5-12.5,17.6-23.4,36.3c-10.9,18.8-23.4,40.6-37.5,65.6C248.8,359,258.1,375.4,255,397.3z M410.9,329.3c11.7-3.1,21.1-1.5,28.1,4.7c7,6.3,1.9,12.5-15.2,18.8c-17.2,6.3-34.4,11.7-51.6,16.4c-1.6,20.3-4.7,48.4-9.4,84.4c9.4-3.1,16.8-6.6,22.3-10.5c5.5-3.9,12.1-4.7,19.9-2.3c7.8,2.3,16.4,6.3,25.8,11.7c9.4,5.5,9.7,12.9,1.2,22.3c-8.6,9.4-16,26.6-22.3,51.6c10.9,12.5,9.4,19.6-4.7,21.1c-14.1,1.6-40.6,6.3-79.7,14.1c-3.1,14.1-6.3,19.6-9.4,16.4c-3.1-3.1-7-12.1-11.7-27c-4.7-14.8-9-29.3-12.9-43.4c-3.9-14.1-7.8-25.4-11.7-34c-3.9-8.6-2-12.5,5.9-11.7c7.8,0.8,14.1,2,18.8,3.5c4.7,1.6,16.4,0,35.2-4.7c3.1-42.2,5.5-71.1,7-86.7c-17.2,3.1-31.3,4.3-42.2,3.5c-10.9-0.8-19.2-2.7-24.6-5.9c-5.5-3.1-2.3-6.2,9.4-9.4c11.7-3.1,31.6-8.6,59.8-16.4v-82c0-15.6-2.7-28.5-8.2-38.7c-5.5-10.1-4.7-14.8,2.3-14.1c7,0.8,18.3,4.3,34,10.5c15.6,6.3,20.7,14.1,15.2,23.4c-5.5,9.4-11.4,40.6-17.6,93.8C387.1,335.6,399.2,332.5,410.9,329.3z M388.6,530.9c3.1-31.2,4.3-50,3.5-56.3c-0.8-6.2-7.8-7.8-21.1-4.7c-13.3,3.1-32.4,7-57.4,11.7c4.7,21.9,8.6,43,11.7,63.3C345.6,540.3,366.7,535.6,388.6,530.9z M567.9,315.3c25.8-10.9,46.1-12.1,60.9-3.5c14.8,8.6,12.5,16-7,22.3c-19.6,6.3-44.9,13.3-76.2,21.1c17.2,9.4,24.2,17.2,21.1,23.4c-3.1,6.3-7.4,25.4-12.9,57.4c-5.5,32-12.1,58.2-19.9,78.5c15.6,18.8,34,37.9,55.1,57.4c21.1,19.6,37.1,32,48,37.5c10.9,5.5,21.5,10.9,31.6,16.4c10.1,5.5,8.2,9.4-5.9,11.7S633.1,641,616,641c-17.2,0-30.1-5.9-38.7-17.6c-8.6-11.7-19.2-28.5-31.6-50.4l-23.4-35.2c-17.2,26.6-35.6,46.9-55.1,60.9c-19.6,14.1-37.9,23.1-55.1,27c-17.2,3.9-17.6,0.8-1.2-9.4c16.4-10.1,34-25,52.7-44.5c18.8-19.5,32-38.7,39.8-57.4c-21.9-37.5-43-68-63.3-91.4c-9.4,10.9-15.6,15.6-18.8,14.1c-3.1-1.5-0.8-9.7,7-24.6c7.8-14.8,17.6-36.3,29.3-64.5s20.3-55.4,25.8-82c5.5-26.6,6.2-46.1,2.3-58.6c-3.9-12.5,0-16.8,11.7-12.9c11.7,3.9,21.5,8.6,29.3,14.1c7.8,5.5,9.4,11.7,4.7,18.8s-8.6,14.9-11.7,23.4c-3.1,8.6-14.9,38.7-35.2,90.2C514.4,334.8,542.1,326.2,567.9,315.3z M529.3,420.7c3.1-25,3.1-46.9,0-65.6c-21.9,3.1-38.3,2.3-49.2-2.3c-9.4,21.9-20.3,43-32.8,63.3c15.6,12.5,26.6,23.8,32.8,34c6.2,10.2,17.9,24.6,35.2,43.4C521.4,469.9,526.1,445.7,529.3,420.7z";

    private final int linetype;//1, 2, 3, 4, 5    直线，波浪线，正弦曲线，抛物线，路径图形；其他为水平线
    private final int lineFormat;//0,非0          实线 虚线
    private final String linestyle;//虚线间隔，逗号分隔，单位mm
    private final float lineThick;
    /**
     * Held in print pixels; drawWaveLine and drawSinLine use it as the period of one wave.
     */
    private final float lineWaveSize;

    public DrawsLine(float objWidth, float objHeight, int angle, int mirror, float printDpi, //基础
                     float lineThick, int linetype, int lineFormat, String linestyle, float lineWaveSize) {
        super(objWidth, objHeight, angle, mirror, printDpi);
        // Both millimetre inputs are stored already converted, so every drawing method works
        // purely in pixels.
        this.lineThick = UnitConvert.mm2PrintPX(lineThick);
        this.linetype = linetype;
        this.lineFormat = lineFormat;
        this.linestyle = linestyle;
        this.lineWaveSize = UnitConvert.mm2PrintPX(lineWaveSize);
    }

    @Override
    public Bitmap buildBitmap() {
        // Width and height are truncated to whole pixels; a fresh ARGB_8888 bitmap starts fully
        // transparent.
        originBmp = Bitmap.createBitmap((int) width, (int) height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(originBmp);
        Paint paint = new Paint();
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(lineThick);
        // With anti-aliasing off, stroke edges are not blended, so drawn pixels stay solid black.
        paint.setAntiAlias(false);
        paint.setColor(Color.BLACK);
        // Dashes need both a nonzero lineFormat and a non-empty linestyle; for example "2,1" gives
        // 2 mm on and 1 mm off, each converted to pixels. A non-numeric entry, or an odd count or
        // single value that DashPathEffect rejects, throws inside the try, and the line stays
        // solid.
        if (lineFormat != 0 && !TextUtils.isEmpty(linestyle)) {
            try {
                String[] ins = linestyle.split(",");
                float[] fins = new float[ins.length];
                for (int i = 0; i < ins.length; i++) {
                    fins[i] = UnitConvert.mm2PrintPX(Float.parseFloat(ins[i]));
                }
                paint.setPathEffect(new DashPathEffect(fins, 0));
            } catch (Exception e) {
            }
        }

        switch (linetype) {
            case 1:
                // Runs corner to corner, from top-left to bottom-right.
                canvas.drawLine(0, 0, width, height, paint);
                break;
            case 2:
                drawWaveLine(canvas, paint);
                break;
            case 3:
                drawSinLine(canvas, paint);
                break;
            case 4:
                drawParabola(canvas, paint);
                break;
            case 5:
                drawHz(canvas, paint);
                break;
            default:
                // The stroke is as wide as the bitmap is tall, so the centred line fills it as a
                // solid bar. The centre is truncated, so a height of 7 centres at 3.
                paint.setStrokeWidth(height);
                canvas.drawLine(0, (int) ((float) height / 2), width, (int) ((float) height / 2), paint);
                break;
        }

        doRotateAndMirror();//根据角度旋转和镜像
        return originBmp;
    }

    //抛物线
    private void drawParabola(Canvas canvas, Paint paint) {
        float lastX = 0;
        float lastY = height;
        Path parabolicPath = new Path();
        parabolicPath.moveTo(lastX, lastY);

        //公式 y = a * x * x + b * x + h，过(0,h)和(w,h)，顶点在(w/2, 0)
        float h = (height - lineThick);
        // With h = height - thick and w = width - thick, a = 4h/w² and b = -aw. This puts y = h at
        // x = 0 and at x = w, and y = 0 at x = w/2. For example, height 20, thickness 4 and width
        // 100 give h 16, w 96 and a ≈ 0.00694.
        float t = (height - lineThick) * 4;
        float w = width - lineThick;

        float a = t / (w * w);
        float b = -a * w;
        for (int x = 0; x <= width - lineThick; x++) {
            // The half-thickness shift keeps the stroke inside the bitmap. The ends land at height
            // - thick/2 and the apex at thick/2, so the earlier example gives y = 18 at the ends
            // and y = 2 at x = 48.
            float y = a * x * x + b * x + h + lineThick / 2;
            parabolicPath.lineTo(x, y);
        }
        canvas.drawPath(parabolicPath, paint);
    }

    //波浪线
    private void drawWaveLine(Canvas canvas, Paint paint) {
        float unitW = lineWaveSize;
        // Periods under 1 pixel fall back to 10 pixels, as in drawSinLine.
        if (unitW < 1) unitW = 10;
        Path wavePath = new Path();
        float y1 = height / 2;
        float y2 = height;
        wavePath.moveTo(0, y1);
        // x is a float, so each step advances by the full unitW without truncation. unitW comes
        // from lineWaveSize converted to print pixels.
        for (float x = 0; x <= width; x += unitW) {
            // Each period is two quadratic halves, with control points on the top and bottom
            // edges. A Bezier midpoint is (start + 2·control + end)/4, so the humps peak at
            // height/4 and 3·height/4, not at the edges.
            wavePath.quadTo(x + unitW / 4, 0, x + unitW / 2, height / 2);
            // Starting a new subpath at the same point joins the halves visually but ends the
            // previous contour.
            wavePath.moveTo(x + unitW / 2, y1);
            // The loop runs while x ≤ width, so the last period may extend past the right edge and
            // be clipped.
            wavePath.quadTo(x + unitW / 2 + unitW / 4, y2, x + unitW, y1);
        }
        canvas.drawPath(wavePath, paint);
    }

    //正弦曲线
    private void drawSinLine(Canvas canvas, Paint paint) {
        float h = lineThick / 2;
        float w = width - lineThick;
        // The amplitude is half the height left after the stroke. Offsetting by b = A gives values
        // from 0 to 2A, and the later +h shift moves them to thick/2 through height - thick/2.
        double A = (height - lineThick) / 2;
        float T = 10;
        float n = lineWaveSize;
        if (n >= 1) T = n;
        double b = A;
        int y0 = (int) A;

        Path sinPath = new Path();
        sinPath.moveTo(0, y0);

        // With T = 20, ratio = π/10, so x = 5 gives sin = 1 and y = 2A + h.
        double ratio = Math.PI * 2 / T;
        for (int x = 0; x <= w; x++) {
            // Truncating y to an int makes the curve step in whole pixels.
            int y = (int) (A * Math.sin(ratio * x) + b);
            sinPath.lineTo(x + h, y + h);
        }

        canvas.drawPath(sinPath, paint);
    }

    private void drawHz(Canvas canvas, Paint paint) {
        HzGraph hzGraph = new HzGraph();
        // The returned bitmap is drawn at the origin with the same paint, at the full object size.
        canvas.drawBitmap(hzGraph.drawHz(testHz, (int) width, (int) height), 0, 0, paint);
    }

    //绘制箭头
    public void drawArrow(Canvas canvas, Paint paint, int sx, int sy, int tx, int ty) {
        // The head size is fixed in pixels. atan(3.5/8) ≈ 0.412 rad gives the half-angle, and
        // sqrt(3.5² + 8²) ≈ 8.73 gives the side length.
        double H = 8; // 箭头高度
        double L = 3.5; // 底边的一半
        int x3 = 0;
        int y3 = 0;
        int x4 = 0;
        int y4 = 0;
        double awrad = Math.atan(L / H); // 箭头角度
        double arraow_len = Math.sqrt(L * L + H * H); // 箭头的长度
        // The segment direction is rotated by ±awrad and rescaled to the side length. Subtracting
        // each result from the tip gives the two base corners of the head.
        double[] arrXY_1 = rotateVec(tx - sx, ty - sy, awrad, true, arraow_len);
        double[] arrXY_2 = rotateVec(tx - sx, ty - sy, -awrad, true, arraow_len);
        double x_3 = tx - arrXY_1[0]; // (x3,y3)是第一端点
        double y_3 = ty - arrXY_1[1];
        double x_4 = tx - arrXY_2[0]; // (x4,y4)是第二端点
        double y_4 = ty - arrXY_2[1];

        x3 = (int) x_3;
        y3 = (int) y_3;
        x4 = (int) x_4;
        y4 = (int) y_4;
        // 画线
        canvas.drawLine(sx, sy, tx, ty, paint);
        Path triangle = new Path();
        triangle.moveTo(tx, ty);
        triangle.lineTo(x3, y3);
        triangle.lineTo(x4, y4);
        triangle.close();
        // The head is filled or outlined according to the caller's paint style.
        canvas.drawPath(triangle, paint);
    }

    //矢量旋转
    public double[] rotateVec(int px, int py, double ang, boolean isChLen, double newLen) {
        double mathstr[] = new double[2];
        // 矢量旋转函数，参数含义分别是x分量、y分量、旋转角(弧度)、是否改变长度、新长度
        double vx = px * Math.cos(ang) - py * Math.sin(ang);
        double vy = px * Math.sin(ang) + py * Math.cos(ang);
        double d;
        if (isChLen) {
            d = Math.sqrt(vx * vx + vy * vy);
            vx = vx / d * newLen;
            vy = vy / d * newLen;
            mathstr[0] = vx;
            mathstr[1] = vy;
        }
        return mathstr;
    }

}
