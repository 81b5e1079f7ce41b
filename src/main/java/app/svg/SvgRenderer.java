/*
 * Renders path text into a Bitmap or a Path, scaled to a target width. Both public methods parse
 * the text with a fresh PathStringParser into the shared commands list, multiply every coordinate
 * by width / 800 in place, then pass the list to one SvgPathRenderer. renderToBitmap paints it
 * with a fill paint on a new ARGB_8888 bitmap, while parseToPath returns that renderer's Path
 * object.
 */
package app.svg;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;

import java.util.ArrayList;
import java.util.List;

public class SvgRenderer {

    protected final int strokeColor = Color.RED;
    protected int fillColor = 0xFFCCCC00;
    /**
     * 1 makes drawing paint at each close; any other value paints the whole path once at the end,
     * with FILL style either way.
     */
    protected int drawMode = 0;
    protected List<SvgPathRenderer.Command> commands = new ArrayList<SvgPathRenderer.Command>();
    protected List<Path> paths = new ArrayList<Path>();
    protected List<Object> objects = new ArrayList<Object>();
    protected double scale = 1.0;
    protected SvgPathRenderer pathRenderer = new SvgPathRenderer();

    /**
     * Dashes and gaps of 5 pixels each for the grid's inner lines.
     */
    PathEffect dashEffect = new DashPathEffect(new float[]{5,5,5,5},1);
    boolean debugMode = false;

    private void drawToBitmap(Bitmap bitmap) {
        Canvas canvas = new Canvas(bitmap);

        if(debugMode)
            drawGrid(canvas, bitmap.getWidth(), bitmap.getHeight(), Color.RED, dashEffect);

        Paint paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(fillColor);

        pathRenderer.draw(canvas, this.commands, paint, drawMode == 1);
    }

    /**
     * Debug overlay: a solid frame inset 10 pixels from each edge, then dashed center lines and
     * diagonals; the dash effect is set only after the frame so the frame stays solid.
     */
    private void drawGrid(Canvas canvas, int width, int height, int color, PathEffect dashEffect)
    {
        Paint paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(color);
        canvas.drawLine(10,10,width - 10, 10, paint);
        canvas.drawLine(10,10,10, height - 10, paint);
        canvas.drawLine(10,height - 10,width - 10, height - 10, paint);
        canvas.drawLine(width - 10,10,width - 10, height - 10, paint);

        paint.setPathEffect(dashEffect);
        canvas.drawLine(10,height/2,width - 10, height/2, paint);
        canvas.drawLine(width/2,10,width / 2, height - 10, paint);
        canvas.drawLine(10,10,width-10, height - 10, paint);
        canvas.drawLine(10,height - 10,width-10, 10, paint);
    }

    public Bitmap renderToBitmap(String pathData, int width, int height)
    {
        Bitmap bitmap;
        try {
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        }
        catch (Exception ex)
        {
            // createBitmap throws for a zero or negative size, among other failures; then null is
            // returned and nothing is parsed.
            return null;
        }

        PathStringParser pathStringParser = new PathStringParser();
        // With null pathData the commands from the previous call stay and are drawn again, already
        // scaled.
        if (pathData != null) {
            pathStringParser.setInput(pathData);
            commands.clear();
            while (true) {
                SvgPathRenderer.Command instruction = pathStringParser.parseNext();
                if(instruction == null)
                    break;
                commands.add(instruction);
            }
            // Only width sets the scale: width 400 gives 0.5 and maps (800,600) to (400,300),
            // whatever the height.
            scale = width / 800f;
            for(SvgPathRenderer.Command cmd : commands) {
                for (SvgPathRenderer.Point2 pt : cmd.points) {
                    pt.x = (float) (pt.x * scale);
                    pt.y = (float) (pt.y * scale);
                }
            }
        }

        this.drawToBitmap(bitmap);
        return bitmap;
    }

    public Path parseToPath(String pathData, int width, int height) {

        PathStringParser pathStringParser = new PathStringParser();
        if (pathData != null) {
            pathStringParser.setInput(pathData);
            commands.clear();
            while (true) {
                SvgPathRenderer.Command instruction = pathStringParser.parseNext();
                if (instruction == null)
                    break;
                commands.add(instruction);
            }
            scale = width / 800f;
            for (SvgPathRenderer.Command cmd : commands) {
                for (SvgPathRenderer.Point2 pt : cmd.points) {
                    pt.x = (float) (pt.x * scale);
                    pt.y = (float) (pt.y * scale);
                }
            }
        }

        // Returns the renderer's own Path, which the next render or parse on this instance resets.
        return pathRenderer.toPath(commands);
    }
}
