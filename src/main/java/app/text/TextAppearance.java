/*
 * Reads a text appearance style's size, color, style, typeface enum, font family, shadow and
 * letter spacing once, then applies them to a TextPaint. The typeface is resolved lazily.
 * ensureTypeface builds a fallback from the family name or the typeface enum, loadFontSync loads
 * the font resource on the calling thread, and fetchFont falls back to an asynchronous
 * ResourcesCompat request that reports through a TextAppearanceFontCallback. These paths share the
 * typeface and fontLoaded fields; once fontLoaded is set, loadFontSync returns the stored typeface
 * and fetchFont replies at once. applyFontToPaint writes the result to the paint and fakes any
 * bold or italic the face lacks.
 */
package app.text;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.util.Log;

import androidx.core.content.res.ResourcesCompat;
import androidx.core.provider.FontsContractCompat;

import com.google.android.material.R;
import com.google.android.material.resources.TextAppearanceConfig;
import com.google.android.material.resources.TextAppearanceFontCallback;

public class TextAppearance {
    public final String fontFamily;
    /**
     * Font resource id, or 0 when the family is unset or not a reference; 0 makes fetchFont treat
     * the font as already loaded.
     */
    private final int fontId;
    /**
     * Set once a load attempt ends, whether it succeeded or failed, so later calls reuse typeface
     * instead of loading again.
     */
    private boolean fontLoaded = false;
    public final int textStyle;
    /**
     * android:typeface enum; ensureTypeface maps 1, 2 and 3 to sans serif, serif and monospace,
     * and any other value to the default face.
     */
    public final int typefaceIndex;
    /**
     * Null until ensureTypeface, loadFontSync or an asynchronous retrieval fills it.
     */
    private Typeface typeface;
    private ColorStateList textColor;
    private float textSize;
    public final ColorStateList shadowColor;
    public final float shadowDx;
    public final float shadowDy;
    public final float shadowRadius;
    public final boolean hasLetterSpacing;
    public final float letterSpacing;

    /**
     * Reads from one TypedArray, recycles it, then opens a second array for letter spacing. Unset
     * attributes take the defaults shown, for example textSize 0 px and typefaceIndex 1.
     */
    public TextAppearance(Context context, int styleResId) {
        TypedArray typedArray = context.obtainStyledAttributes(styleResId, R.styleable.TextAppearance);
        this.setTextSize(typedArray.getDimension(R.styleable.TextAppearance_android_textSize, 0.0F));
        this.setTextColor(TypedArrayHelper.readColorStateList(context, typedArray, R.styleable.TextAppearance_android_textColor));
        TypedArrayHelper.readColorStateList(context, typedArray, R.styleable.TextAppearance_android_textColorHint);
        TypedArrayHelper.readColorStateList(context, typedArray, R.styleable.TextAppearance_android_textColorLink);
        this.textStyle = typedArray.getInt(R.styleable.TextAppearance_android_textStyle, 0);
        this.typefaceIndex = typedArray.getInt(R.styleable.TextAppearance_android_typeface, 1);
        // app:fontFamily wins over android:fontFamily when both are set. fontId is 0 when the
        // chosen value is not a resource reference, such as a plain family name string.
        int fontFamilyIndex = TypedArrayHelper.resolveAttr(typedArray, R.styleable.TextAppearance_fontFamily, R.styleable.TextAppearance_android_fontFamily);
        this.fontId = typedArray.getResourceId(fontFamilyIndex, 0);
        this.fontFamily = typedArray.getString(fontFamilyIndex);
        typedArray.getBoolean(R.styleable.TextAppearance_textAllCaps, false);
        this.shadowColor = TypedArrayHelper.readColorStateList(context, typedArray, R.styleable.TextAppearance_android_shadowColor);
        this.shadowDx = typedArray.getFloat(R.styleable.TextAppearance_android_shadowDx, 0.0F);
        this.shadowDy = typedArray.getFloat(R.styleable.TextAppearance_android_shadowDy, 0.0F);
        this.shadowRadius = typedArray.getFloat(R.styleable.TextAppearance_android_shadowRadius, 0.0F);
        typedArray.recycle();
        // Letter spacing is read only from API 21, where TextPaint.setLetterSpacing exists; below
        // that hasLetterSpacing is false, so applyFontToPaint never sets it.
        if (android.os.Build.VERSION.SDK_INT >= 21) {
            TypedArray letterSpacingArray = context.obtainStyledAttributes(styleResId, R.styleable.MaterialTextAppearance);
            this.hasLetterSpacing = letterSpacingArray.hasValue(R.styleable.MaterialTextAppearance_android_letterSpacing);
            this.letterSpacing = letterSpacingArray.getFloat(R.styleable.MaterialTextAppearance_android_letterSpacing, 0.0F);
            letterSpacingArray.recycle();
        } else {
            this.hasLetterSpacing = false;
            this.letterSpacing = 0.0F;
        }
    }

    /**
     * Does nothing once typeface is non-null, so a face set by a font load is never replaced.
     * Example: with fontFamily null, typefaceIndex 3 and textStyle BOLD, the result is monospace
     * bold.
     */
    private void ensureTypeface() {
        if (this.typeface == null && this.fontFamily != null) {
            this.typeface = Typeface.create(this.fontFamily, this.textStyle);
        }

        if (this.typeface == null) {
            switch (this.typefaceIndex) {
                case 1:
                    this.typeface = Typeface.SANS_SERIF;
                    break;
                case 2:
                    this.typeface = Typeface.SERIF;
                    break;
                case 3:
                    this.typeface = Typeface.MONOSPACE;
                    break;
                default:
                    this.typeface = Typeface.DEFAULT;
            }

            this.typeface = Typeface.create(this.typeface, this.textStyle);
        }
    }

    /**
     * Always true when synchronous loading is configured; otherwise true only for a nonzero fontId
     * whose ResourcesCompat.getCachedFont result is non-null.
     */
    private boolean isFontResourceAvailable(Context context) {
        if (TextAppearanceConfig.shouldLoadFontSynchronously()) {
            return true;
        } else {
            Typeface fontTypeface = this.fontId != 0 ? ResourcesCompat.getCachedFont(context, this.fontId) : null;
            return fontTypeface != null;
        }
    }

    /**
     * Returns the fallback face and does not load fontId.
     */
    public Typeface getTypeface() {
        this.ensureTypeface();
        return this.typeface;
    }

    /**
     * Blocks on ResourcesCompat.getFont and is skipped for a restricted context. If getFont
     * throws, typeface keeps its earlier value; if it returns null, ensureTypeface supplies the
     * fallback. fontLoaded is set even after a failure.
     */
    public Typeface loadFontSync(Context context) {
        if (this.fontLoaded) {
            return this.typeface;
        } else {
            if (!context.isRestricted()) {
                try {
                    this.typeface = ResourcesCompat.getFont(context, this.fontId);
                    if (this.typeface != null) {
                        this.typeface = Typeface.create(this.typeface, this.textStyle);
                    }
                } catch (UnsupportedOperationException e) {
                } catch (Resources.NotFoundException e) {
                } catch (Exception e) {
                    // Only exceptions other than UnsupportedOperationException and
                    // Resources.NotFoundException are logged.
                    Log.d("TextAppearance", "Error loading font " + this.fontFamily, e);
                }
            }

            this.ensureTypeface();
            this.fontLoaded = true;
            return this.typeface;
        }
    }

    /**
     * Paints the current fallback face at once so text can draw before the font arrives, then
     * reapplies when fetchFont delivers a face. A failure is only forwarded, so the fallback stays
     * on the paint. If fetchFont answers synchronously, applyFontToPaint runs twice in this call.
     */
    public void updatePaintWithFontLoad(final Context context, final TextPaint paint, final TextAppearanceFontCallback callback) {
        this.applyFontToPaint(context, paint, this.getTypeface());
        this.fetchFont(context, new TextAppearanceFontCallback() {
            @Override
            public void onFontRetrieved(Typeface typefaces, boolean fontResourcesParsingInProgress) {
                TextAppearance.this.applyFontToPaint(context, paint, typefaces);
                callback.onFontRetrieved(typefaces, fontResourcesParsingInProgress);
            }

            @Override
            public void onFontRetrievalFailed(int reasonCode) {
                callback.onFontRetrievalFailed(reasonCode);
            }
        });
    }

    public void fetchFont(final Context context, final TextAppearanceFontCallback callback) {
        // The synchronous path runs when the font is cached or synchronous loading is configured;
        // otherwise only the fallback is prepared.
        if (this.isFontResourceAvailable(context)) {
            this.loadFontSync(context);
        } else {
            this.ensureTypeface();
        }

        // With no font resource there is nothing to fetch, so the fallback counts as the final
        // result.
        if (this.fontId == 0) {
            this.fontLoaded = true;
        }

        // Already loaded, by this call or an earlier one, so the callback fires synchronously with
        // the stored typeface.
        if (this.fontLoaded) {
            callback.onFontRetrieved(this.typeface, true);
        } else {
            try {
                // Both outcomes set fontLoaded, so a later fetchFont answers at once. On success
                // the font is restyled with textStyle before it is stored and passed on with
                // false.
                ResourcesCompat.getFont(context, this.fontId, new ResourcesCompat.FontCallback() {
                    @Override
                    public void onFontRetrievalFailed(int reason) {
                        TextAppearance.this.fontLoaded = true;
                        callback.onFontRetrievalFailed(reason);
                    }

                    @Override
                    public void onFontRetrieved(Typeface font) {
                        TextAppearance.this.typeface = Typeface.create(font, TextAppearance.this.textStyle);
                        TextAppearance.this.fontLoaded = true;
                        callback.onFontRetrieved(TextAppearance.this.typeface, false);
                    }
                }, null);
            } catch (Resources.NotFoundException e) {
                // A missing resource is reported as not found and any other error as a load error.
                // Both mark the font as loaded, so no retry follows.
                this.fontLoaded = true;
                callback.onFontRetrievalFailed(FontsContractCompat.FontRequestCallback.FAIL_REASON_FONT_NOT_FOUND);
            } catch (Exception e) {
                Log.d("TextAppearance", "Error loading font " + this.fontFamily, e);
                this.fontLoaded = true;
                callback.onFontRetrievalFailed(FontsContractCompat.FontRequestCallback.FAIL_REASON_FONT_LOAD_ERROR);
            }

        }
    }

    public ColorStateList getTextColor() {
        return this.textColor;
    }

    public float getTextSize() {
        return this.textSize;
    }

    public void setTextColor(ColorStateList color) {
        this.textColor = color;
    }

    public void setTextSize(float size) {
        this.textSize = size;
    }

    /**
     * Applies font and size through updatePaint, then color and shadow for the paint's
     * drawableState. A null shadowColor gives color 0, fully transparent, so no shadow shows even
     * with a nonzero radius.
     */
    public void updateDrawState(Context context, TextPaint drawState, TextAppearanceFontCallback callback) {
        this.updatePaint(context, drawState, callback);
        // The color is picked for the paint's drawableState. With no text color, the paint gets
        // opaque black.
        int defaultTextColor = this.textColor != null ? this.textColor.getColorForState(drawState.drawableState, this.textColor.getDefaultColor()) : Color.BLACK;
        drawState.setColor(defaultTextColor);
        float shadowRadius = this.shadowRadius;
        float shadowDx = this.shadowDx;
        float shadowDy = this.shadowDy;
        int shadowColor = this.shadowColor != null ? this.shadowColor.getColorForState(drawState.drawableState, this.shadowColor.getDefaultColor()) : 0;
        drawState.setShadowLayer(shadowRadius, shadowDx, shadowDy, shadowColor);
    }

    /**
     * callback is used only on the asynchronous path, which runs when the font cannot be had
     * synchronously.
     */
    public void updatePaint(Context context, TextPaint paint, TextAppearanceFontCallback callback) {
        if (this.isFontResourceAvailable(context)) {
            this.applyFontToPaint(context, paint, this.loadFontSync(context));
        } else {
            this.updatePaintWithFontLoad(context, paint, callback);
        }
    }

    public void applyFontToPaint(Context context, TextPaint paint, Typeface typeface) {
        // TypefaceAdjuster may substitute the face; a null result keeps the one passed in.
        Typeface fontTypeface = TypefaceAdjuster.adjust(context, typeface);
        if (fontTypeface != null) {
            typeface = fontTypeface;
        }

        paint.setTypeface(typeface);
        // Fake the bold/italic parts of the style that the typeface lacks.
        int fakeStyle = this.textStyle & ~typeface.getStyle();
        // Example: textStyle BOLD_ITALIC (3) on a face whose style is BOLD (1) gives 3 & ~1 = 2,
        // so fake bold stays off and the text is skewed by -0.25.
        paint.setFakeBoldText((fakeStyle & Typeface.BOLD) != 0);
        paint.setTextSkewX((fakeStyle & Typeface.ITALIC) != 0 ? -0.25F : 0.0F);
        paint.setTextSize(this.textSize);
        // Letter spacing is touched only when the style set it, so a value already on the paint is
        // otherwise kept.
        if (android.os.Build.VERSION.SDK_INT >= 21 && this.hasLetterSpacing) {
            paint.setLetterSpacing(this.letterSpacing);
        }

    }
}
