/*
 * Renders one line-style element as opaque black strokes on a new ARGB bitmap of the base width
 * and height. The constructor converts stroke width and wave length with mm2PrintPX. render builds
 * a single stroke Paint and may give it a dash effect parsed from a comma-separated pattern. It
 * then chooses by shape among a diagonal line, chained half-waves, a sampled sine, a parabola, a
 * rendered SVG path, or a full-height horizontal bar. applyTransforms runs after drawing, and
 * render returns the bitmap field as it stands then.
 */
package app.barcode;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.text.TextUtils;

import app.svg.SvgRenderer;
import com.brabevia.kmlib.kmcommon.utils.UnitConvert;

public class LineStyleDrawable extends ImageBase {

    /**
     * Used only when shape is 5, and handed unchanged to SvgRenderer with the truncated bitmap
     * size; any fitting of its coordinates to that size is left to SvgRenderer.
     */
    String pathData="M255,397.3c-3.1,21.9-5.1,55.9-5.9,102c-0.8,46.1-1.6,77.7-2.3,94.9c-0.8,17.2-3.5,33.2-8.2,48s-11.4,12.9-19.9-5.9" +
            "c-8.6-18.8-10.5-34.8-5.9-48c4.7-13.3,9-41.4,12.9-84.4c3.9-43,4.7-76.5,2.3-100.8c-2.3-24.2-5.1-38.7-8.2-43.4" +
            "c-9.4,12.5-19.9,25.4-31.6,38.7c-11.7,13.3-25.4,25.8-41,37.5c-15.6,11.7-19.2,11.7-10.5,0c8.6-11.7,18.3-25.4,29.3-41" +
            "c10.9-15.6,26.1-40.6,45.7-75c19.5-34.4,31.2-59,35.2-73.8c3.9-14.8,4.7-27.3,2.3-37.5c-2.3-10.1,0.8-14.1,9.4-11.7" +
            "c8.6,2.3,17.6,7.4,27,15.2c9.4,7.8,13.3,14.1,11.7,18.8c-1.6,4.7-4.7,9.8-9.4,15.2c-4.7,5.5-12.5,17.6-23.4,36.3" +
            "c-10.9,18.8-23.4,40.6-37.5,65.6C248.8,359,258.1,375.4,255,397.3z M410.9,329.3c11.7-3.1,21.1-1.5,28.1,4.7c7,6.3,1.9,12.5-15.2,18.8" +
            "c-17.2,6.3-34.4,11.7-51.6,16.4c-1.6,20.3-4.7,48.4-9.4,84.4c9.4-3.1,16.8-6.6,22.3-10.5c5.5-3.9,12.1-4.7,19.9-2.3" +
            "c7.8,2.3,16.4,6.3,25.8,11.7c9.4,5.5,9.7,12.9,1.2,22.3c-8.6,9.4-16,26.6-22.3,51.6c10.9,12.5,9.4,19.6-4.7,21.1" +
            "c-14.1,1.6-40.6,6.3-79.7,14.1c-3.1,14.1-6.3,19.6-9.4,16.4c-3.1-3.1-7-12.1-11.7-27c-4.7-14.8-9-29.3-12.9-43.4" +
            "c-3.9-14.1-7.8-25.4-11.7-34c-3.9-8.6-2-12.5,5.9-11.7c7.8,0.8,14.1,2,18.8,3.5c4.7,1.6,16.4,0,35.2-4.7c3.1-42.2,5.5-71.1,7-86.7" +
            "c-17.2,3.1-31.3,4.3-42.2,3.5c-10.9-0.8-19.2-2.7-24.6-5.9c-5.5-3.1-2.3-6.2,9.4-9.4c11.7-3.1,31.6-8.6,59.8-16.4v-82" +
            "c0-15.6-2.7-28.5-8.2-38.7c-5.5-10.1-4.7-14.8,2.3-14.1c7,0.8,18.3,4.3,34,10.5c15.6,6.3,20.7,14.1,15.2,23.4" +
            "c-5.5,9.4-11.4,40.6-17.6,93.8C387.1,335.6,399.2,332.5,410.9,329.3z M388.6,530.9c3.1-31.2,4.3-50,3.5-56.3" +
            "c-0.8-6.2-7.8-7.8-21.1-4.7c-13.3,3.1-32.4,7-57.4,11.7c4.7,21.9,8.6,43,11.7,63.3C345.6,540.3,366.7,535.6,388.6,530.9z M567.9,315.3" +
            "c25.8-10.9,46.1-12.1,60.9-3.5c14.8,8.6,12.5,16-7,22.3c-19.6,6.3-44.9,13.3-76.2,21.1c17.2,9.4,24.2,17.2,21.1,23.4" +
            "c-3.1,6.3-7.4,25.4-12.9,57.4c-5.5,32-12.1,58.2-19.9,78.5c15.6,18.8,34,37.9,55.1,57.4c21.1,19.6,37.1,32,48,37.5" +
            "c10.9,5.5,21.5,10.9,31.6,16.4c10.1,5.5,8.2,9.4-5.9,11.7S633.1,641,616,641c-17.2,0-30.1-5.9-38.7-17.6" +
            "c-8.6-11.7-19.2-28.5-31.6-50.4l-23.4-35.2c-17.2,26.6-35.6,46.9-55.1,60.9c-19.6,14.1-37.9,23.1-55.1,27" +
            "c-17.2,3.9-17.6,0.8-1.2-9.4c16.4-10.1,34-25,52.7-44.5c18.8-19.5,32-38.7,39.8-57.4c-21.9-37.5-43-68-63.3-91.4" +
            "c-9.4,10.9-15.6,15.6-18.8,14.1c-3.1-1.5-0.8-9.7,7-24.6c7.8-14.8,17.6-36.3,29.3-64.5s20.3-55.4,25.8-82" +
            "c5.5-26.6,6.2-46.1,2.3-58.6c-3.9-12.5,0-16.8,11.7-12.9c11.7,3.9,21.5,8.6,29.3,14.1c7.8,5.5,9.4,11.7,4.7,18.8" +
            "s-8.6,14.9-11.7,23.4c-3.1,8.6-14.9,38.7-35.2,90.2C514.4,334.8,542.1,326.2,567.9,315.3z M529.3,420.7c3.1-25,3.1-46.9,0-65.6" +
            "c-21.9,3.1-38.3,2.3-49.2-2.3c-9.4,21.9-20.3,43-32.8,63.3c15.6,12.5,26.6,23.8,32.8,34c6.2,10.2,17.9,24.6,35.2,43.4" +
            "C521.4,469.9,526.1,445.7,529.3,420.7z";
    /**
     * Picks the drawing in render: 1 diagonal, 2 waves, 3 sine, 4 parabola, 5 SVG path; any other
     * value, including 0, draws the full-height bar.
     */
    private final int shape;
    /**
     * Non-zero turns dashing on, but only when dashPattern is also non-empty.
     */
    private final int dashed;
    /**
     * Alternating on and off lengths, separated by commas, each converted with mm2PrintPX; "2,1"
     * becomes a two-entry interval array.
     */
    private final String dashPattern;
    /**
     * Period in converted units for drawWaves and drawSineWave; both replace values below 1 with
     * 10.
     */
    private final float waveLength;
    /**
     * Holds the converted value; the parabola and sine drawings also inset their curves by it so
     * the stroke stays inside the bitmap.
     */
    private final float strokeWidth;

    /**
     * The remaining geometry goes to ImageBase as given; only strokeWidth and waveLength are
     * converted here.
     */
    public LineStyleDrawable(float width, float height, int rotation, int mirror, float dpi, float strokeWidth, int shape, int dashed, String dashPattern, float waveLength) {
        super(width, height, rotation, mirror, dpi);
        this.strokeWidth = UnitConvert.mm2PrintPX(strokeWidth);
        this.dashed = dashed;
        this.shape = shape;
        this.dashPattern = dashPattern;

        this.waveLength = UnitConvert.mm2PrintPX(waveLength);
    }

    /**
     * The SVG raster is copied at the origin with the shared paint, so the stroke width and dash
     * settings do not change the drawn shape.
     */
    private void drawIcon(Canvas canvas, Paint paint) {
        SvgRenderer renderer=new SvgRenderer();
        int w= (int) width;
        int h= (int) height;
        Bitmap curve = renderer.renderToBitmap(pathData, w, h);
        canvas.drawBitmap(curve, 0, 0, paint);
    }
    /**
     * The curve runs inside a box shrunk by one stroke width, and every y value is shifted down by
     * half a stroke. Because canvas y grows downward, both ends sit at y = H and the vertex sits
     * at x = W/2, y = 0.
     */
    private void drawParabola(Canvas canvas, Paint paint) {
        Path path=new Path();
        // The path starts at the bottom-left corner, so the first segment is a short link down to
        // the curve's first point (0, H + l).
        path.moveTo(0,height);
        float a, b, c;

        // Calculate coefficients for the parabolic equation ax^2 + bx + c
        float lineWidth=strokeWidth;
        float lineHeight=strokeWidth;
        float l=lineWidth/2;
        float W = width - lineWidth;
        float H = height - lineHeight;

        // Worked case: with W = 100 and H = 50, a = 0.02 and b = -2, so y(0) = y(100) = 50 and
        // y(50) = 50 - 100 + 50 = 0.
        a = (4.0f * H) / (W * W);
        b = -a * W;
        c = H;

        // x moves one whole pixel per step and is not shifted by l, so the curve spans 0..W and
        // ends one stroke width short of the right edge.
        for (int x = 0; x <= W; x++) {
            float y = a * x * x + b * x + c;
            y = y + l;
            path.lineTo(x, y);
        }
        canvas.drawPath(path,paint);
    }
    /**
     * Samples amplitude·sin(ωx) + amplitude once per whole pixel and truncates y to an int. The
     * curve therefore stays between 0 and the height less one stroke, and both coordinates shift
     * by half a stroke.
     */
    private void drawSineWave(Canvas canvas,Paint paint){
        float lineWidth=strokeWidth;
        float lineHeight=strokeWidth;
        float amplitude = (height - lineHeight) / 2.0f;
        float y_offset = (int) amplitude;
        float freq = waveLength < 1 ? 10 : waveLength;
        float W = width - lineWidth;
        float l=lineWidth/2;
        Path path=new Path();
        path.moveTo(0,y_offset);

        // omega turns freq into one full cycle per freq pixels; freq 40 gives about 0.157 rad per
        // pixel.
        double omega = 2 * 3.14159265358979323846 / freq;

        for(int x= 0 ;x<=W;x++){
            float y = (int) (amplitude * Math.sin(omega * x) + amplitude);
            path.lineTo(x+l,y+l);
        }
        canvas.drawPath(path,paint);
    }
    /**
     * Each period is two quadratic halves. The first has its control point on the top edge, the
     * second on the bottom edge, and both meet mid-height. Since the loop runs while x ≤ width,
     * the last period can extend past the right edge and the canvas clips it.
     */
    private void drawWaves(Canvas canvas,Paint paint) {
        Path path=new Path();
        // a wave length below 1 would never advance x
        float waveLength=this.waveLength < 1 ? 10 : this.waveLength;
        int x_offset = 0;
        float y_offset = height / 2;
        path.moveTo(x_offset,y_offset);
        float half = waveLength / 2;
        // x is an int, so each x += waveLength truncates: with 10.7, x goes 0, 10, 20 while each
        // period still spans 10.7 pixels.
        for(int x= 0 ;x<=width;x+=waveLength){
            path.quadTo(x+half/2,0,x+half,y_offset);
            // Starts a new contour at the point where the upper half ended, so the two halves are
            // separate subpaths.
            path.moveTo(x+half,height/2);
            path.quadTo(x+waveLength*0.75f,height,x+waveLength,y_offset);
        }
        canvas.drawPath(path,paint);
    }
    public Bitmap render() {
        // Both sizes truncate to ints, and Bitmap.createBitmap throws when either one is zero or
        // negative.
        bitmap = Bitmap.createBitmap((int) width, (int) height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(strokeWidth);

        paint.setAntiAlias(false);
        paint.setColor(0xff000000);
        if (this.dashed!=0 && !TextUtils.isEmpty(this.dashPattern)){
            // A malformed entry such as "2,x" throws before setPathEffect is reached, so the line
            // is drawn solid.
            try {
                String[] items = this.dashPattern.split(",");
                float[] pattern = new float[items.length];
                for (int i = 0; i < items.length; i++) {
                    pattern[i] =  UnitConvert.mm2PrintPX(Float.parseFloat(items[i]));
                }
                paint.setPathEffect(new DashPathEffect(pattern, 0));
            }catch (Exception ignored){}
        }
        switch (shape){
            case 1:{
                // Corner to corner, from the top-left to the bottom-right.
                canvas.drawLine(0,0,width,height,paint);
                break;
            }
            case 2:{
                drawWaves(canvas,paint);
                break;
            }
            case 3:{
                drawSineWave(canvas,paint);
                break;
            }
            case 4:{
                drawParabola(canvas,paint);
                break;
            }
            case 5: {
                drawIcon(canvas, paint);
                break;
            }
            default:{
                // The stroke width becomes the full height and the line runs along the vertical
                // centre, so the bar fills the bitmap from top to bottom; any dash effect still
                // breaks it up along its length.
                paint.setStrokeWidth(height);
                canvas.drawLine(0,(int) (height/2),width,(int) (height/2),paint);
            }
        }
        applyTransforms();
        return this.bitmap;
    }
}
