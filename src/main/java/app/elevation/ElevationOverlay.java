package app.elevation;

import android.content.Context;
import android.graphics.Color;

public class ElevationOverlay {
  private final boolean elevationEnabled;

  private final int overlayColor;

  private final float density;

  private final int surfaceColor;

  public ElevationOverlay(Context context) {
    this.elevationEnabled = i2.b_2.b(context,v1.b_2.elevationOverlayEnabled, false);
    this.overlayColor = b2.a_2.a(context,v1.b_2.elevationOverlayColor, 0);

    this.surfaceColor = b2.a_2.a(context,v1.b_2.colorSurface, 0);
    density = context.getResources().getDisplayMetrics().density;
  }

  /**
   * Alpha rises with the log of elevation in dp, capped at 1. Example: elevation 8 at density 2
   * gives (4.5*ln(5)+2)/100, about 0.092.
   */
  public float calculateOverlayAlpha(float elevation) {
    // Zero or negative input yields no overlay, which also avoids dividing by a zero density.
    if ((density <= 0f) || (elevation <= 0f)) {
      return 0f;
    }
    float result = (4.5f * (float) Math.log1p(elevation / density) + 2f) / 100f;
    return Math.min(result, 1f);
  }

  public int blendOverlay(int backgroundColor, float elevation) {
    float alphaFactor = calculateOverlayAlpha(elevation);
    int originalAlpha = Color.alpha(backgroundColor);
    // Blending runs on a fully opaque copy, and the caller's own alpha is restored afterwards.
    backgroundColor = y.a_2.k(backgroundColor,255);
    int compositeColor = b2.a_2.g(backgroundColor,overlayColor,alphaFactor);
    return y.a_2.k(compositeColor, originalAlpha);
  }

  public int compositeOverlay(int originalColor, float elevation) {
    if (elevationEnabled && isSurfaceColor(originalColor)) {
      return blendOverlay(originalColor, elevation);
    }
    return originalColor;
  }

  private boolean isSurfaceColor(int color) {
    // Alpha is ignored in the comparison, so a translucent surface colour still counts as a match.
    return y.a_2.k(color, 255) == surfaceColor;
  }

  /** Returns whether overlays should be applied. */
  public boolean isEnabled() {
    return elevationEnabled;
  }

}
