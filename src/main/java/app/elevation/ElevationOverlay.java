/*
 * Tints Material surface colours by elevation. The constructor reads the overlay switch, the
 * overlay colour and the surface colour from the theme, along with the display density.
 * compositeOverlay blends the overlay over a colour only when overlays are enabled and the colour
 * matches the surface colour, ignoring alpha.
 */
package app.elevation;

import android.content.Context;
import android.graphics.Color;

import androidx.core.graphics.ColorUtils;

import com.google.android.material.R;
import com.google.android.material.color.MaterialColors;
import com.google.android.material.resources.MaterialAttributes;

public class ElevationOverlay {
  private final boolean elevationEnabled;

  private final int overlayColor;

  private final float density;

  private final int surfaceColor;

  public ElevationOverlay(Context context) {
    this.elevationEnabled = MaterialAttributes.resolveBoolean(context,R.attr.elevationOverlayEnabled, false);
    this.overlayColor = MaterialColors.getColor(context,R.attr.elevationOverlayColor, 0);

    this.surfaceColor = MaterialColors.getColor(context,R.attr.colorSurface, 0);
    density = context.getResources().getDisplayMetrics().density;
  }

  public float calculateOverlayAlpha(float elevation) {
    if ((density <= 0f) || (elevation <= 0f)) {
      return 0f;
    }
    // elevation is divided by density to get dp before the log curve: density 2 and elevation 8
    // give log1p(4) ≈ 1.609, so alpha is (7.24 + 2) / 100 ≈ 0.092. The cap at 1 applies only to
    // very large elevations.
    float result = (4.5f * (float) Math.log1p(elevation / density) + 2f) / 100f;
    return Math.min(result, 1f);
  }

  public int blendOverlay(int backgroundColor, float elevation) {
    float alphaFactor = calculateOverlayAlpha(elevation);
    int originalAlpha = Color.alpha(backgroundColor);
    // The layer is computed fully opaque and the original alpha is put back afterwards, so the
    // overlay changes the colour but not its transparency.
    backgroundColor = ColorUtils.setAlphaComponent(backgroundColor,255);
    int compositeColor = MaterialColors.layer(backgroundColor,overlayColor,alphaFactor);
    return ColorUtils.setAlphaComponent(compositeColor, originalAlpha);
  }

  public int compositeOverlay(int originalColor, float elevation) {
    if (elevationEnabled && isSurfaceColor(originalColor)) {
      return blendOverlay(originalColor, elevation);
    }
    return originalColor;
  }

  private boolean isSurfaceColor(int color) {
    return ColorUtils.setAlphaComponent(color, 255) == surfaceColor;
  }

  /** Returns whether overlays should be applied. */
  public boolean isEnabled() {
    return elevationEnabled;
  }

}
