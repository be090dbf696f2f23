/*
 * Static helpers that read colors, drawables, dimensions and text appearances from TypedArray
 * attributes. Resource references are resolved through AppCompatResources first, with the
 * TypedArray's own getter as the fallback for inline values or failed lookups. Dimension helpers
 * resolve theme attribute references against the context's theme. readThemeDimension reads
 * textSize from a style and scales sp by density alone. The font scale checks compare the
 * configuration's fontScale with fixed thresholds.
 */
package app.text;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;

import androidx.appcompat.widget.TintTypedArray;

import com.google.android.material.R;

public class TypedArrayHelper {
    public TypedArrayHelper() {
    }

    /**
     * Resolution order: a resource id through AppCompatResources; on API 15 and below, a plain
     * color as a single-color list; otherwise the TypedArray's own list, which is null when the
     * attribute is unset.
     */
    public static ColorStateList readColorStateList(Context context, TypedArray typedArray, int attrResId) {
        if (typedArray.hasValue(attrResId)) {
            int resId = typedArray.getResourceId(attrResId, 0);
            if (resId != 0) {
                ColorStateList colorList = androidx.appcompat.content.res.AppCompatResources.getColorStateList(context, resId);
                if (colorList != null) {
                    return colorList;
                }
            }
        }

        if (android.os.Build.VERSION.SDK_INT <= 15) {
            // The default -1 is 0xFFFFFFFF, opaque white, so a white attribute skips this branch
            // and is returned by getColorStateList instead.
            int color = typedArray.getColor(attrResId, -1);
            if (color != -1) {
                return ColorStateList.valueOf(color);
            }
        }

        return typedArray.getColorStateList(attrResId);
    }

    /**
     * Same steps as readColorStateList, for AppCompat's TintTypedArray.
     */
    public static ColorStateList readColorStateListCompat(Context context, TintTypedArray typedArray, int attrResId) {
        if (typedArray.hasValue(attrResId)) {
            int resId = typedArray.getResourceId(attrResId, 0);
            if (resId != 0) {
                ColorStateList colorList = androidx.appcompat.content.res.AppCompatResources.getColorStateList(context, resId);
                if (colorList != null) {
                    return colorList;
                }
            }
        }

        if (android.os.Build.VERSION.SDK_INT <= 15) {
            int color = typedArray.getColor(attrResId, -1);
            if (color != -1) {
                return ColorStateList.valueOf(color);
            }
        }

        return typedArray.getColorStateList(attrResId);
    }

    // Before API 22 the unit is read from the low four bits of data.
    private static int getComplexUnit(TypedValue typedValue) {
        // The shift is applied before the mask, so data whose low four bits are 2 yields
        // COMPLEX_UNIT_SP.
        return android.os.Build.VERSION.SDK_INT >= 22 ? typedValue.getComplexUnit() : typedValue.data >> TypedValue.COMPLEX_UNIT_SHIFT & TypedValue.COMPLEX_UNIT_MASK;
    }

    /**
     * For a theme attribute reference, value.data holds the referenced attribute id, and
     * defaultValue is returned when the theme lacks it. Otherwise the TypedArray converts the
     * dimension to whole pixels.
     */
    public static int readDimensionPixelSize(Context context, TypedArray typedArray, int attrResId, int defaultValue) {
        TypedValue value = new TypedValue();
        // A theme attribute reference is resolved against the theme.
        if (typedArray.getValue(attrResId, value) && value.type == TypedValue.TYPE_ATTRIBUTE) {
            int themeAttr = value.data;
            TypedArray resultArray = context.getTheme().obtainStyledAttributes(new int[]{themeAttr});
            int result = resultArray.getDimensionPixelSize(0, defaultValue);
            // The result is a plain int, so the array can be recycled before returning.
            resultArray.recycle();
            return result;
        } else {
            return typedArray.getDimensionPixelSize(attrResId, defaultValue);
        }
    }

    /**
     * Same order as readColorStateList but without the API 15 branch; getDrawable gives null when
     * the attribute is unset.
     */
    public static Drawable readDrawable(Context context, TypedArray typedArray, int attrResId) {
        if (typedArray.hasValue(attrResId)) {
            int resId = typedArray.getResourceId(attrResId, 0);
            if (resId != 0) {
                Drawable drawable = androidx.appcompat.content.res.AppCompatResources.getDrawable(context, resId);
                if (drawable != null) {
                    return drawable;
                }
            }
        }

        return typedArray.getDrawable(attrResId);
    }

    /**
     * Returns an index to read, not a value: attrResId if the array holds it, otherwise
     * fallbackResId, even when that one is unset too.
     */
    static int resolveAttr(TypedArray typedArray, int attrResId, int fallbackResId) {
        return typedArray.hasValue(attrResId) ? attrResId : fallbackResId;
    }

    /**
     * A style reference becomes a new TextAppearance; an unset attribute or a value that is not a
     * resource reference yields null.
     */
    public static TextAppearance readTextAppearance(Context context, TypedArray typedArray, int attrResId) {
        if (typedArray.hasValue(attrResId)) {
            int resId = typedArray.getResourceId(attrResId, 0);
            if (resId != 0) {
                return new TextAppearance(context, resId);
            }
        }

        return null;
    }

    /**
     * attrResId is used as a style resource id whose textSize is read; 0 or a style with no
     * textSize gives defaultValue.
     */
    public static int readThemeDimension(Context context, int attrResId, int defaultValue) {
        if (attrResId == 0) {
            return defaultValue;
        } else {
            TypedArray typedArray = context.obtainStyledAttributes(attrResId, R.styleable.TextAppearance);
            TypedValue themeDimension = new TypedValue();
            boolean dimensionExists = typedArray.getValue(R.styleable.TextAppearance_android_textSize, themeDimension);
            typedArray.recycle();
            // Example: 14sp at density 2.0 gives round(14 × 2.0) = 28 px at any font scale; dp and
            // px values go through complexToDimensionPixelSize with the full display metrics.
            if (!dimensionExists) {
                return defaultValue;
            } else {
                // sp is scaled by density only, ignoring the font scale.
                return getComplexUnit(themeDimension) == TypedValue.COMPLEX_UNIT_SP ? Math.round(TypedValue.complexToFloat(themeDimension.data) * context.getResources().getDisplayMetrics().density) : TypedValue.complexToDimensionPixelSize(themeDimension.data, context.getResources().getDisplayMetrics());
            }
        }
    }

    /**
     * A fontScale of 1.3 or more counts as large, so any extra large scale is large too.
     */
    public static boolean isFontScaleLarge(Context context) {
        return context.getResources().getConfiguration().fontScale >= 1.3F;
    }

    /**
     * A fontScale of 2.0 or more counts as extra large.
     */
    public static boolean isFontScaleExtraLarge(Context context) {
        return context.getResources().getConfiguration().fontScale >= 2.0F;
    }
}
