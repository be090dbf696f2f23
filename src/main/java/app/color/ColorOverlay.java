package app.color;

import android.content.Context;
import android.graphics.Color;

import com.google.android.material.R;

public class ColorOverlay {

    /**
     * Math.round of this value gives 5.
     */
    private static final int accentColorAlpha = (int) Math.round(0.02 * 255);

    private final boolean enabled;
    private final int primaryColor;
    private final int overlayColor;
    private final int surfaceColor;
    private final float density;

    /**
     * Constructs a new {@link ColorOverlay} instance with properties resolved from the given context.
     */
    public ColorOverlay(Context context) {
        // The context constructor reads each property once. Instances do not follow later theme or
        // density changes.
        this(
                com.google.android.material.resources.MaterialAttributes.resolveBoolean(context, R.attr.elevationOverlayEnabled, false),
                com.google.android.material.color.MaterialColors.getColor(context, R.attr.elevationOverlayColor, 0),
                Color.TRANSPARENT, // material 1.4.0 has no elevationOverlayAccentColor attribute
                com.google.android.material.color.MaterialColors.getColor(context, R.attr.colorSurface, 0),
                context.getResources().getDisplayMetrics().density);
    }

    /**
     * Constructs a new {@link ColorOverlay} instance with the given properties.
     */
    public ColorOverlay(
            boolean enabled,
            int primaryColor,
            int overlayColor,
            int surfaceColor,
            float displayDensity) {
        this.enabled = enabled;
        this.primaryColor = primaryColor;
        this.overlayColor = overlayColor;
        this.surfaceColor = surfaceColor;
        this.density = displayDensity;
    }

    /**
     * Compares against surfaceColor, which the context constructor reads with a fallback argument
     * of 0.
     */
    private boolean isSurfaceColor(int color) {
        return androidx.core.graphics.ColorUtils.setAlphaComponent(color, 255) == surfaceColor;
    }

    /**
     * Calculates the alpha of the primary color overlay for the given elevation,
     * capped at 1.
     */
    public float elevationOverlayAlpha(float elevation) {
        // A zero or negative density or elevation gives 0. This check also prevents dividing by a
        // zero density.
        if (density <= 0 || elevation <= 0) {
            return 0;
        }

        // Example: elevation 8 at density 2 gives log1p(4) ≈ 1.609, then (4.5 × 1.609 + 2) / 100 ≈
        // 0.092.
        float alphaValue = (4.5f * (float) Math.log1p(elevation / density) + 2) / 100;
        return Math.min(alphaValue, 1f);
    }

    /**
     * Blends the primary color over the given {@code backgroundColor} by an amount based on the
     * provided {@code elevation}, keeping the background's alpha.
     */
    public int overlay(int backgroundColor, float elevation) {
        float overlayAlphaFraction = elevationOverlayAlpha(elevation);
        // The original alpha is saved here so it can be put back at the end.
        int backgroundAlpha = Color.alpha(backgroundColor);
        int opaqueBackgroundColor = androidx.core.graphics.ColorUtils.setAlphaComponent(backgroundColor, 255);
        int elevatedOpaqueColor =
                com.google.android.material.color.MaterialColors.layer(opaqueBackgroundColor, primaryColor, overlayAlphaFraction);
        // Optionally apply an overlay color if one is present.
        if (overlayAlphaFraction > 0 && overlayColor != Color.TRANSPARENT) {
            // This step is skipped when the elevation gives a fraction of 0, or when overlayColor
            // is fully transparent (0).
            elevatedOpaqueColor =
                    com.google.android.material.color.MaterialColors.layer(
                            elevatedOpaqueColor, androidx.core.graphics.ColorUtils.setAlphaComponent(overlayColor, accentColorAlpha));
        }
        return androidx.core.graphics.ColorUtils.setAlphaComponent(elevatedOpaqueColor, backgroundAlpha);
    }

    /**
     * Applies {@link #overlay(int, float)} when this instance is enabled and the opaque form of
     * {@code backgroundColor} equals {@code surfaceColor}; otherwise returns the color as-is.
     */
    public int overlayIfEnabled(int backgroundColor, float elevation) {
        return enabled && isSurfaceColor(backgroundColor)
                ? overlay(backgroundColor, elevation)
                : backgroundColor;
    }

    /**
     * Returns true if this instance has enabled the ColorOverlay, returns false otherwise.
     */
    public boolean isEnabled() {
        return enabled;
    }
}
