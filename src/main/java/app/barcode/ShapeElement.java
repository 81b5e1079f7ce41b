/*
 * Draws one geometric shape into a new ARGB bitmap sized to the element. The shape can be a
 * rectangle, rounded rectangle, ellipse, circle, triangle, star, hexagon or a parsed path. The
 * constructor stores the style settings, passing corner radius and stroke width through
 * UnitConvert.mm2PrintPX. renderShape builds one black Paint from fillMode, draws the shape picked
 * by shapeType with it, runs the inherited applyTransforms and returns the bitmap. Each call
 * replaces the inherited bitmap field, and shapeType 99 needs the public pathData set first.
 */
package app.barcode;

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

import app.svg.SvgRenderer;

import com.brabevia.kmlib.kmcommon.utils.UnitConvert;

/**
 * Shape element for rectangles, ellipses, triangles, etc.
 * Renders geometric shapes with optional fill and stroke.
 */
public class ShapeElement extends ImageBase {

    /** Path data for shapeType=99 (custom path) */
    public String pathData;
    /**
     * Any value renderShape's switch does not list, 0 included, is drawn as a plain rectangle.
     */
    int shapeType;         // 0=rectangle, 1=roundedRect, 2=ellipse, 3=circle, 4=triangle, 5=star, 6=hexagon, 99=custom path
    float cornerRadius;    // Corner radius in dots (for roundedRect)
    int fillMode;          // 0=none, 1=solid, 2=lattice(texture), other=gradient
    Bitmap fillBitmap;     // Fill bitmap (for fillMode=1 and fillMode=2)
    float strokeWidth;     // Stroke line width in dots
    int dashed;            // 0=solid, nonzero=dashed
    /** Comma-separated dash intervals (e.g. "2,1"), converted to dots when drawing */
    String dashPattern;

    /**
     * Only cornerRadius and strokeWidth are converted; pathData is not set here and stays null
     * until assigned.
     */
    public ShapeElement(float w, float h, int rotation, int mirror, float dpi,
                        int shapeType, float cornerRadius, int fillMode,
                        Bitmap fillBitmap, float strokeWidth, int dashed,
                        String dashPattern) {
        super(w, h, rotation, mirror, dpi);
        this.shapeType = shapeType;
        this.cornerRadius = UnitConvert.mm2PrintPX(cornerRadius);
        this.fillMode = fillMode;
        this.fillBitmap = fillBitmap;
        this.strokeWidth = UnitConvert.mm2PrintPX(strokeWidth);
        this.dashed = dashed;
        this.dashPattern = dashPattern;
    }

    /**
     * Render the shape into bitmap.
     */
    public Bitmap renderShape() {
        // Width and height are truncated to whole pixels, and Bitmap.createBitmap throws if either
        // ends up zero or negative.
        bitmap = Bitmap.createBitmap((int) width, (int) height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        // With anti-aliasing off, edge pixels are painted fully or not at all instead of being
        // blended.
        paint.setAntiAlias(false);
        paint.setColor(Color.BLACK);

        // Apply fill mode
        switch (fillMode) {
            case 0: // None - transparent
                // Don't set fill style, just stroke
                if (dashed != 0 && !TextUtils.isEmpty(dashPattern)) {
                    // Only the no-fill mode reads dashed and dashPattern. For "2,1" each part is
                    // converted alone, giving two intervals. A part that fails to parse throws,
                    // the catch swallows it and no path effect is set, so the outline stays solid.
                    try {
                        String[] parts = dashPattern.split(",");
                        float[] intervals = new float[parts.length];
                        for (int i = 0; i < parts.length; i++) {
                            intervals[i] = UnitConvert.mm2PrintPX(Float.parseFloat(parts[i]));
                        }
                        paint.setPathEffect(new android.graphics.DashPathEffect(intervals, 0));
                    } catch (Exception e) { /* fallback to solid */ }
                }
                paint.setStyle(Paint.Style.STROKE);
                break;
            case 1: // Solid color
                // The colour set above stays in use, so with no fillBitmap the shape is filled
                // plain black.
                paint.setStyle(Paint.Style.FILL);
                if (fillBitmap != null) {
                    // The texture repeats across x but is mirrored on every other tile along y.
                    BitmapShader shader = new BitmapShader(fillBitmap,
                            Shader.TileMode.REPEAT, Shader.TileMode.MIRROR);
                    paint.setShader(shader);
                }
                break;
            case 2: // Lattice(texture)
                // The style is left at Paint's default FILL, and a missing bitmap again gives a
                // black fill.
                if (fillBitmap != null) {
                    BitmapShader shader = new BitmapShader(fillBitmap,
                            Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
                    paint.setShader(shader);
                }
                break;
            default: // Gradient
                int[] colors = {Color.RED, Color.GREEN, Color.BLACK, Color.BLUE};
                float[] positions = {0, 0.3f, 0.4f, 1};
                // The gradient is fixed and does not depend on the element size. It runs from
                // (0,0) to (100,100) and repeats every 100 units along that diagonal, so larger
                // shapes show several bands.
                LinearGradient shader = new LinearGradient(0, 0, 100, 100,
                        colors, positions, Shader.TileMode.REPEAT);
                paint.setShader(shader);
                break;
        }

        // Half the stroke width, used as inset so the outline stays inside the bitmap
        int sw = (int) Math.ceil(strokeWidth / 2.0f);
        // sw is the inset used by most shapes, half the stroke rounded up: strokeWidth 3 gives sw
        // 2, so a 100-wide rectangle spans x 2 to 97 and its 1.5-wide half stroke ends at 98.5.
        paint.setStrokeWidth(strokeWidth);

        switch (shapeType) {
            case 1: // Rounded rectangle
                RectF rrect = new RectF(sw, sw, width - sw - 1, height - sw - 1);
                canvas.drawRoundRect(rrect, cornerRadius, cornerRadius, paint);
                break;
            case 2: // Ellipse
                RectF oval = new RectF(sw, sw, width - sw - 1, height - sw - 1);
                canvas.drawOval(oval, paint);
                break;
            case 3: // Circle
                // The radius is half the shorter side minus sw, so a 100x60 bitmap with sw 2 gets
                // radius 28 centred at (50,30).
                canvas.drawCircle(width / 2, height / 2,
                        Math.min(width, height) / 2 - sw, paint);
                break;
            case 4: // Triangle
                // Unlike the star and hexagon calls, this passes a size shrunk by sw on both
                // sides.
                drawTriangle(canvas, sw, sw, width - sw * 2, height - sw * 2, paint);
                break;
            case 5: // Star
                drawStar(canvas, sw, sw, width - sw, height - sw, paint);
                break;
            case 6: // Hexagon
                drawHexagon(canvas, sw, sw, width - sw, height - sw, paint);
                break;
            case 99: // Custom path
                if (pathData != null) {
                    int pw = (int) width;
                    int ph = (int) height;
                    SvgRenderer pathRenderer = new SvgRenderer();
                    // The path is parsed against the whole bitmap size, not the stroke-inset area.
                    Path path = pathRenderer.parseToPath(pathData, pw, ph);
                    canvas.drawPath(path, paint);
                }
                break;
            default: // case 0: Rectangle
                canvas.drawRect(new RectF(sw, sw, width - sw - 1, height - sw - 1), paint);
                break;
        }

        // Transforms run only after drawing, so shapes are laid out in unrotated, unmirrored
        // coordinates.
        applyTransforms();
        return bitmap;
    }

    /**
     * Traces a five-point star inside an ellipse of radii w/2 and h/2. Six points are visited,
     * each 144 degrees on from the last, starting at 270 degrees, which is the top because y grows
     * downward. The angles 270, 54, 198, 342, 126 and 270 skip every other vertex, so the outline
     * crosses itself and closes where it began.
     */
    private void drawStar(Canvas canvas, float left, float top, float w, float h, Paint paint) {
        Path path = new Path();
        float r = w / 2;
        float r2 = h / 2;
        float cx = left + r;
        float cy = top + r2;
        double angle = 270;
        for (int p = 0; p <= 5; p++) {
            double rad = Math.toRadians(angle);
            float y = cy + ((float) Math.sin(rad) * r2);
            float x = cx + ((float) Math.cos(rad) * r);
            angle += 144;
            if (p == 0) path.moveTo(x, y);
            else path.lineTo(x, y);
        }
        canvas.drawPath(path, paint);
    }

    /**
     * Seven points at 0, 60 up to 360 degrees close the outline on its start at the right middle,
     * giving pointed left and right ends with flat top and bottom edges. Because the vertical
     * radius is scaled by sin 60, a 100-high box puts those edges only about 43 above and below
     * centre.
     */
    private void drawHexagon(Canvas canvas, float left, float top, float w, float h, Paint paint) {
        Path path = new Path();
        float r = w / 2;
        float r2 = h / 2;
        float cx = left + r;
        float cy = top + r2;
        for (int p = 0; p <= 6; p++) {
            double rad = Math.toRadians(p * 60);
            float y = cy + ((float) Math.sin(rad) * r2);
            float x = cx + ((float) Math.cos(rad) * r);
            if (p == 0) path.moveTo(x, y);
            else path.lineTo(x, y);
        }
        canvas.drawPath(path, paint);
    }

    private void drawTriangle(Canvas canvas, float left, float top, float w, float h, Paint paint) {
        Path path = new Path();
        // The base lies one pixel inside the bottom and right edges with the apex at top centre:
        // left 2 and w 96 give a base from 2 to 97 and an apex at x 50.
        float bottom = top + h - 1;
        path.moveTo(left, bottom);
        path.lineTo(left + w - 1, bottom);
        path.lineTo(left + w / 2, top);
        path.lineTo(left, bottom);
        canvas.drawPath(path, paint);
    }

}
