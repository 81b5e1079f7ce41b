/*
 * Renders one label shape element into an ARGB bitmap sized to the element. buildBitmap first sets
 * up a black Paint from fillStyle: an outline that may be dashed, a fill with an optional bitmap
 * shader, or a fixed gradient. It then picks the geometry from shapeType, draws it inset by half
 * the stroke width, and finally calls doRotateAndMirror. Sizes given in millimetres are converted
 * to print pixels in the constructor or just before use, so every drawing call works in pixels.
 * The private helpers build Paths for the polygon shapes.
 */
package com.brabevia.kmlib.kmcommon.draws;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Shader;
import android.text.TextUtils;

import com.brabevia.kmlib.kmcommon.draws.HzGraph.HzGraph;
import com.brabevia.kmlib.kmcommon.utils.UnitConvert;

public class DrawsShape extends DrawsBase {
    /**
     * Sets up the Paint in buildBitmap: 0 outlines the shape, 1 and 2 fill it (tiled with bmpFill
     * when present), and any other value fills with a fixed gradient.
     */
    int fillStyle;
    /// <summary>
    /// 0-实线，非0时按linestyle绘制虚线
    /// </summary>
    int lineFormat;

    /// <summary>
    /// 格式为：xx,yy,zz,xx..... 即：奇数为虚线长度，偶数为间距
    /// </summary>
    String linestyle;
    float lineStrokeWidth;
    /**
     * Path description passed to HzGraph.makePathHz for shapeType 99; the constructor does not set
     * it, so it must be assigned before buildBitmap or that shape draws nothing.
     */
    public String zGraph;
    /**
     * 1 rounded rectangle, 2 oval, 3 circle, 4 triangle, 5 five-pointed star, 6 hexagon, 99
     * HzGraph path; any other value draws a plain rectangle.
     */
    int shapeType;
    float rectRound;
    Bitmap bmpFill;
    /**
     * rectRound and lineStrokeWidth arrive in millimetres and are stored as print pixels, while
     * linestyle stays as millimetre text and is converted entry by entry when drawn.
     */
    public DrawsShape(float eleWidth, float eleHeight, int rotate, int mirror,float printDpi, int shapeType, float rectRound, int fillStyle, Bitmap bmpFill,
                      float lineStrokeWidth, int lineFormat, String linestyle) {
        super(eleWidth, eleHeight, rotate, mirror,printDpi);
        this.shapeType = shapeType;
        this.rectRound = UnitConvert.mm2PrintPX(rectRound);
        this.fillStyle = fillStyle;
        this.bmpFill = bmpFill;
        this.lineStrokeWidth = UnitConvert.mm2PrintPX(lineStrokeWidth);
        this.lineFormat = lineFormat;
        this.linestyle = linestyle;
    }

    @Override
    public Bitmap buildBitmap() {
        // Width and height are truncated to int; Bitmap.createBitmap throws if either ends up
        // below 1.
        originBmp = Bitmap.createBitmap((int) width, (int) height, Bitmap.Config.ARGB_8888);
        Canvas drawcanvas = new Canvas(originBmp);
        Paint p = new Paint();
        // With anti-aliasing off, edges are drawn only in pure black with no grey blend pixels.
        p.setAntiAlias(false);
        p.setColor(Color.BLACK);
        switch (this.fillStyle) {
            case 0:
                if (lineFormat != 0 && !TextUtils.isEmpty(this.linestyle)) {
                    //绘制虚线
                    try {
                        // Example: "2,1" becomes {on, off} lengths in print pixels; a non-numeric
                        // entry throws, the catch below swallows it, and the outline stays solid.
                        String[] arrStl = this.linestyle.split(",");
                        float[] strlval = new float[arrStl.length];
                        for (int i = 0; i < arrStl.length; i++) {
                            strlval[i] = UnitConvert.mm2PrintPX(Float.parseFloat(arrStl[i]));
                        }
                        p.setPathEffect(new DashPathEffect(strlval, 0));
                    } catch (Exception e) {

                    }
                }

                p.setStyle(Paint.Style.STROKE);

                break;
            case 1:
                // The bitmap repeats horizontally and mirrors vertically; without bmpFill the
                // shape is filled plain black.
                p.setStyle(Paint.Style.FILL);
                if (bmpFill != null) {
                    BitmapShader bs1 = new BitmapShader(bmpFill, Shader.TileMode.REPEAT, Shader.TileMode.MIRROR);
                    p.setShader(bs1);
                }
                break;
            case 2:
                // No style is set here, so the Paint default FILL applies and the bitmap is tiled
                // in both directions.
                if (bmpFill != null) {
                    //shader设置bitmap类型，三个参数：bitmap，x轴平铺类型，y轴平铺类型
                    BitmapShader bs = new BitmapShader(bmpFill, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
                    p.setShader(bs);
                }
                break;
            default:
                //设置渐变色效果
                int[] colors = new int[]{Color.RED,Color.GREEN,Color.BLACK,Color.BLUE};
                float[] mLocations = new float[]{0.0f, 0.3f, 0.4f, 1.0f};
                LinearGradient linearGradient =new
                        LinearGradient(0.0f,0.0f,100,100,colors,mLocations,
                        Shader.TileMode.REPEAT);
                p.setShader(linearGradient);
                break;

        }
        RectF rect = null;

        // A stroke is centred on its path, so the shape is inset by half the width. Example:
        // stroke 3 px gives startpos 2, and a left edge at x=2 covers 0.5 to 3.5, staying on the
        // bitmap.
        float startpos = (float) Math.ceil(this.lineStrokeWidth / 2F);//起始点，按图片的边线进行绘制，否则会被截没一半宽度
        // Stroke width only shows for STROKE style (fillStyle 0), but filled shapes are still
        // inset by startpos.
        p.setStrokeWidth(this.lineStrokeWidth);
        switch (shapeType) {
            case 1:
                //圆矩形
                rect = new RectF(startpos, startpos, this.width - startpos - 1F, this.height - startpos - 1F);
                drawcanvas.drawRoundRect(rect, this.rectRound, this.rectRound, p);
                break;
            case 2:
                //椭圆
                rect = new RectF(startpos, startpos, this.width - startpos - 1F, this.height - startpos - 1F);
                drawcanvas.drawOval(rect, p);
                break;
            case 3:
                // A radius of half the shorter side minus startpos keeps the circle inside a
                // non-square element, centred rather than stretched.
                drawcanvas.drawCircle(this.width / 2f, this.height / 2f, Math.min(this.width, this.height) / 2f - startpos, p);
                break;
            case 4:
                drawTriAngle(drawcanvas, startpos, startpos, this.width - 2 * startpos, this.height - 2 * startpos, p);
                break;
            case 5:
                drawFiveAngle(drawcanvas, startpos, startpos, this.width - startpos, this.height - startpos, p);
                break;
            case 6:
                drawHexagon(drawcanvas, startpos, startpos, this.width - startpos, this.height - startpos, p);
                break;
            case 99:
                if (this.zGraph != null) {

                    HzGraph hgg = new HzGraph();
                    // zGraph is laid out at the element's integer pixel size.
                    Path path = hgg.makePathHz(this.zGraph, (int) this.width, (int) this.height);
                    drawcanvas.drawPath(path, p);
                }
                break;
            default:
                //矩形
                rect = new RectF(startpos, startpos, this.width - startpos - 1F, this.height - startpos - 1F);
                drawcanvas.drawRect(rect, p);
                break;
        }
        // Runs after drawing so that rotation and mirroring apply to the finished shape in
        // originBmp.
        doRotateAndMirror();
        return originBmp;
    }

    /**
     * The base lies on row y+height-1 and the apex at the top middle; the last lineTo returns to
     * the first point to close the outline.
     */
    private void drawTriAngle(Canvas c, float x, float y, float width, float height, Paint pt) {
        Path path = new Path();
        //第一个点
        path.moveTo(x, height + y - 1);
        //第二个点
        path.lineTo(x + width - 1, height + y - 1);
        //第三个点
        path.lineTo(width / 2 + x, y);
        //第四个点
        path.lineTo(x, height + y - 1);
        c.drawPath(path, pt);
    }

    /**
     * Points sit at 270, 54, 198, 342, 126 and again 270 degrees (six passes). A 144-degree step
     * visits every second corner of a pentagon, giving a star with its point at the top middle. x
     * uses cos and y uses sin with separate radii, so width and height stretch it independently.
     */
    private void drawFiveAngle(Canvas c, float x, float y, float width, float height, Paint pt) {
        Path path = new Path();
        float a = (float) 144.0;
        float o = (float) 270.0;
        float rx = width/2, ry = height/2;
        float bx= x+rx, by = y+ry;
        for (int i = 0; i <= 5; i++) {
            double radian = Math.toRadians(o); //角度--弧度
            o+=a;
            float sx = (float) Math.sin(radian);
            float sy = (float) Math.cos(radian);
            float lx = bx+rx*sy;
            float ty = by+ry*sx;
            if (i == 0) {
                path.moveTo(lx,ty);
            } else {
                path.lineTo(lx,ty);
            }
        }
        c.drawPath(path, pt);
    }

    /**
     * Returns six x,y pairs (12 floats) that start and end at (x, y), with the other points offset
     * from it by radiussale using 18-degree sines and cosines.
     */
    public float[] fivePoints(float x, float y, float radiussale) {

        float left = (float) (x - radiussale * Math.sin(Math.toRadians(18)));
        float right = (float) (x + radiussale * Math.sin(Math.toRadians(18)));
        float top = (float) (y + radiussale * Math.cos(Math.toRadians(18)));
        float bottomy = (float) (y + Math.sqrt(Math.pow(right - left, 2) - Math.pow(radiussale / 2, 2)));
        float bottomleft = x - radiussale / 2;
        float bottomright = x + radiussale / 2;
        float[] datas = new float[]{x, y, left, top, bottomright, bottomy, bottomleft, bottomy, right, top, x, y};
        return datas;
    }
    /**
     * Seven points from 0 to 360 degrees in 60-degree steps, with the first and last at the right
     * middle, so the outline closes. The 60/120 and 240/300 vertices share a y, giving flat top
     * and bottom edges.
     */
    private void drawHexagon(Canvas c, float x, float y, float width, float height, Paint pt) {
        Path path = new Path();
        float a = (float) 60.0;//边角度
        float o = (float) 0.0; //线起点角度
        float rx = width/2, ry = height/2;
        float bx= x+rx, by = y+ry;
        for (int i = 0; i <= 6; i++) {
            double radian = Math.toRadians(o); //角度--弧度
            o+=a;
            float sx = (float) Math.sin(radian);
            float sy = (float) Math.cos(radian);
            float lx = bx+rx*sy;
            float ty = by+ry*sx;
            if (i == 0) {
                path.moveTo(lx,ty);
            } else {
                path.lineTo(lx,ty);
            }
        }
        c.drawPath(path, pt);
    }
}
