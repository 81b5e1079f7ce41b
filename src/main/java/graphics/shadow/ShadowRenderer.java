package graphics.shadow;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RadialGradient;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.Shader;

import androidx.core.graphics.ColorUtils;

/**
 * Used to render shadows.
 */
public class ShadowRenderer {
	/**
	 * Static scratch arrays are refilled on every draw, so draws from different instances must not
	 * run concurrently.
	 */
	private static final int[] RADIAL_COLORS = new int[4];
	/**
	 * Slot 0 stays at position 0 with color 0. Slots 1 and 2 are rewritten for each corner.
	 */
	private static final float[] RADIAL_POSITIONS = new float[]{0, 0, 0.5f, 1};
	private static final int[] LINEAR_COLORS = new int[3];
	private static final float[] LINEAR_POSITIONS = new float[]{0, 0.5f, 1};

	/**
	 * Cached path used for drawing shadows.
	 */
	private final Path shadowPath = new Path();

	/**
	 * Paint in the dark shadow color.
	 */
	private final Paint shadowPaint;

	/**
	 * The paint used for corner shadows.
	 */
	private final Paint cornerShadowPaint;

	/**
	 * The paint used for edge shadows.
	 */
	private final Paint edgeShadowPaint;

	private int lightShadowColor, midShadowColor, darkShadowColor;

	private Paint erasePaint = new Paint();

	public ShadowRenderer() {
		this(Color.BLACK);
	}

	public ShadowRenderer(int shadowColor) {
		shadowPaint = new Paint();
		setShadowColor(shadowColor);
		erasePaint.setColor(Color.TRANSPARENT);

		cornerShadowPaint = new Paint(Paint.DITHER_FLAG);
		cornerShadowPaint.setStyle(Paint.Style.FILL);
		edgeShadowPaint = new Paint(cornerShadowPaint);
	}

	/**
	 * Draws a corner shadow.
	 *
	 * <p>
	 * The corner shadow uses a RadialGradient which goes between the stroke of box and the
	 * shadow size. A start ratio tempers the shadow, making the shadow drawn immediately
	 * outside the box darker than a normal linear gradient.
	 *
	 * <p>
	 * A path is clipped so that the gradient is only drawn in the pieslice. A negative sweep
	 * angle skips the clipping and reverses the gradient colors.
	 */
	public void drawCorner(Canvas canvas, Matrix transform,
		RectF bounds,
		int shadowSize,
		float startAngle,
		float sweepAngle) {

		// A negative sweep draws the whole pie without clipping, with the colors reversed so the
		// rim is darkest.
		boolean drawShadowInsideBounds = sweepAngle < 0;
		if (drawShadowInsideBounds) {
			RADIAL_COLORS[0] = 0;
			RADIAL_COLORS[1] = lightShadowColor;
			RADIAL_COLORS[2] = midShadowColor;
			RADIAL_COLORS[3] = darkShadowColor;
		} else {
			shadowPath.rewind();
			shadowPath.moveTo(bounds.centerX(), bounds.centerY());
			shadowPath.arcTo(bounds, startAngle, sweepAngle);
			shadowPath.close();

			// The outset comes after the clip path is built. The path keeps the original box, and
			// only the drawn pie grows by shadowSize on every side. This mutates the caller's
			// bounds.
			bounds.inset(-shadowSize, -shadowSize);

			RADIAL_COLORS[0] = 0;
			RADIAL_COLORS[1] = darkShadowColor;
			RADIAL_COLORS[2] = midShadowColor;
			RADIAL_COLORS[3] = lightShadowColor;
		}

		float radius = bounds.width() / 2f;
		// An empty or inverted box would give a zero or negative gradient radius, so nothing is
		// drawn.
		if (radius <= 0) {
			return;
		}

		// Example: shadowSize 4 and radius 20 give stops at 0.8 and 0.9. The gradient is
		// transparent inside 80% of the radius.
		float startRatio = 1 - shadowSize / radius;
		RADIAL_POSITIONS[1] = startRatio;
		RADIAL_POSITIONS[2] = startRatio + ((1 - startRatio) / 2);

		RadialGradient gradient = new RadialGradient(bounds.centerX(), bounds.centerY(),
			radius, RADIAL_COLORS, RADIAL_POSITIONS, Shader.TileMode.CLAMP);
		cornerShadowPaint.setShader(gradient);

		canvas.save();
		canvas.concat(transform);
		// Scales y by height over width so the circular gradient follows the box's aspect ratio.
		canvas.scale(1, bounds.height() / bounds.width());
		if (!drawShadowInsideBounds) {
			// Clips out the inner pie so the shadow is not drawn over the box itself.
			canvas.clipPath(shadowPath, Region.Op.DIFFERENCE);
			canvas.drawPath(shadowPath, erasePaint);
		}
		canvas.drawArc(bounds, startAngle, sweepAngle, true, cornerShadowPaint);
		canvas.restore();
	}

	/**
	 * Draws one of the edges for a shadow.
	 *
	 * <p>
	 * The edge shadows uses a linear gradient.
	 */
	public void drawEdge(Canvas canvas,
		Matrix transform,
		RectF bounds,
		int shadowSize) {

		// Together these lines move the top up by shadowSize and leave the bottom where it was.
		// The strip then starts shadowSize above the edge. This mutates the caller's bounds.
		bounds.bottom += shadowSize;
		bounds.offset(0, -shadowSize);

		LINEAR_COLORS[0] = lightShadowColor;
		LINEAR_COLORS[1] = midShadowColor;
		LINEAR_COLORS[2] = darkShadowColor;

		// The gradient runs vertically from light at the top to dark at the bottom.
		LinearGradient linearGradient =
			new LinearGradient(bounds.left, bounds.top, bounds.left, bounds.bottom, LINEAR_COLORS,
				LINEAR_POSITIONS, Shader.TileMode.CLAMP);
		edgeShadowPaint.setShader(linearGradient);

		canvas.save();
		canvas.concat(transform);
		canvas.drawRect(bounds, edgeShadowPaint);
		canvas.restore();
	}

	public Paint getShadowPaint() {
		return shadowPaint;
	}

	public void setShadowColor(int shadowColor) {
		// All three stops share the color and differ only in the alpha passed to withAlpha: 68,
		// 20, then 0.
		darkShadowColor = ColorUtils.setAlphaComponent(shadowColor, 68);
		midShadowColor = ColorUtils.setAlphaComponent(shadowColor, 20);
		lightShadowColor = ColorUtils.setAlphaComponent(shadowColor, 0);

		shadowPaint.setColor(darkShadowColor);
	}
}
