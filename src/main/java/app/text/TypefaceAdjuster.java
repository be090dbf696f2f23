package app.text;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.graphics.fonts.FontStyle;

/**
 * Stands in for Material's resources.TypefaceUtils.maybeCopyWithFontWeightAdjustment (material
 * 1.5+; material 1.4.0 has no such class). Returns null when no font weight adjustment is set.
 */
class TypefaceAdjuster {
    static Typeface adjust(Context context, Typeface typeface) {
        Configuration configuration = context.getResources().getConfiguration();
        if (android.os.Build.VERSION.SDK_INT >= 31
                && configuration.fontWeightAdjustment != Configuration.FONT_WEIGHT_ADJUSTMENT_UNDEFINED
                && configuration.fontWeightAdjustment != 0) {
            int weight = Math.min(Math.max(typeface.getWeight() + configuration.fontWeightAdjustment,
                    FontStyle.FONT_WEIGHT_MIN), FontStyle.FONT_WEIGHT_MAX);
            return Typeface.create(typeface, weight, typeface.isItalic());
        }
        return null;
    }
}
