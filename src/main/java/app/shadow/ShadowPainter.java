/*
 * Paints soft shadows for rounded shapes: a radial gradient for each corner and a linear gradient
 * for each straight edge. All of them come from one shadow color at three alpha levels. Callers
 * pass a matrix that places each piece and a rectangle that the draw methods change in place. The
 * color and stop arrays are static, so every instance fills the same arrays just before it creates
 * each gradient.
 */
package app.shadow;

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

/**
 * Draws corner and edge shadows with gradients.
 */
public class ShadowPainter {

    private static final int[] edgeColors = new int[3];
    private static final float[] edgePositions;

    static {
        edgePositions = new float[]{0.0f, 0.5f, 1.0f};
    }

    private final Paint fillPaint;
    private final Paint cornerShadowPaint;
    private final Paint edgeShadowPaint;

    private int darkColor;
    private int midColor;
    private int lightColor;

    private final Path cornerPath = new Path();

    private static final int[] cornerColors = new int[4];

    /**
     * Stops 1 and 2 are overwritten on every corner draw, from the shadow size.
     */
    private static final float[] cornerPositions = new float[]{0.0f, 0.0f, 0.5f, 1.0f};
    private Paint clearPaint;

    public ShadowPainter() {
        this(Color.BLACK);
    }

    public ShadowPainter(int shadowColor) {
        fillPaint = new Paint();
        clearPaint = new Paint();

        // fillPaint must exist before this call, because setShadowColor sets its color. The shadow
        // paints only use the colors when a draw call builds a gradient.
        setShadowColor(shadowColor);
        clearPaint.setColor(Color.TRANSPARENT);

        // The edge paint below copies the dither flag along with the fill style.
        cornerShadowPaint = new Paint(Paint.DITHER_FLAG);
        cornerShadowPaint.setStyle(Paint.Style.FILL);
        edgeShadowPaint = new Paint(cornerShadowPaint);
    }

    public void drawCornerShadow(Canvas canvas, Matrix matrix, RectF rectF, int shadowSize, float startAngle, float sweepAngle) {
        RadialGradient radialGradient;
        // A negative sweep shades within the given rectangle. Otherwise the rectangle grows
        // outward by shadowSize, and the original pie is clipped out so only the ring around it is
        // shaded.
        boolean drawShadowInsideBounds = sweepAngle < 0.0f;
        Path path = this.cornerPath;
        if (drawShadowInsideBounds) {
            int[] colors = cornerColors;
            colors[0] = 0;
            colors[1] = lightColor;
            colors[2] = midColor;
            colors[3] = darkColor;
        } else {
            path.rewind();
            path.moveTo(rectF.centerX(), rectF.centerY());
            path.arcTo(rectF, startAngle, sweepAngle);
            path.close();
            float insetAmount = -shadowSize;
            rectF.inset(insetAmount, insetAmount);
            int[] colors = cornerColors;
            colors[0] = 0;
            colors[1] = darkColor;
            colors[2] = midColor;
            colors[3] = lightColor;
        }
        float radius = rectF.width() / 2.0f;
        // Returns before the division below when the rectangle has no width.
        if (radius <= 0.0f) {
            return;
        }
        // Example: an outset width of 40 gives radius 20, and shadowSize 8 gives innerStop 0.6 and
        // pos[2] 0.8. The stops are then 0, 0.6, 0.8 and 1, so the outer ring fades through the
        // three shades.
        float innerStop = 1.0f - (shadowSize / radius);
        float[] pos = cornerPositions;
        pos[1] = innerStop;
        pos[2] = ((1.0f - innerStop) / 2.0f) + innerStop;
        radialGradient = new RadialGradient(rectF.centerX(), rectF.centerY(), radius, cornerColors, pos, Shader.TileMode.CLAMP);
        cornerShadowPaint.setShader(radialGradient);
        canvas.save();
        canvas.concat(matrix);
        // Squashes the circular gradient into an ellipse when the rectangle is not square.
        canvas.scale(1.0f, rectF.height() / rectF.width());
        if (!drawShadowInsideBounds) {
            canvas.clipPath(path, Region.Op.DIFFERENCE);
            canvas.drawPath(path, clearPaint);
        }
        canvas.drawArc(rectF, startAngle, sweepAngle, true, cornerShadowPaint);
        canvas.restore();
    }

    public void drawEdgeShadow(Canvas canvas, Matrix matrix, RectF rectF, int shadowSize) {
        // Together these two lines move the top up by shadowSize and keep the bottom. For example,
        // top 10 and bottom 20 with size 4 become top 6 and bottom 20.
        rectF.bottom += shadowSize;
        rectF.offset(0.0f, -shadowSize);
        int[] colors = edgeColors;
        colors[0] = lightColor;
        colors[1] = midColor;
        colors[2] = darkColor;
        // The gradient fades from transparent at the top to the dark shade at the bottom.
        LinearGradient linearGradient = new LinearGradient(rectF.left, rectF.top, rectF.left, rectF.bottom, colors, edgePositions, Shader.TileMode.CLAMP);
        edgeShadowPaint.setShader(linearGradient);
        canvas.save();
        canvas.concat(matrix);
        canvas.drawRect(rectF, edgeShadowPaint);
        canvas.restore();
    }

    public Paint getFillPaint() {
        return fillPaint;
    }

    public void setShadowColor(int shadowColor) {
        // The alphas are out of 255: 68 for the dark end, 20 for the middle and 0 for the
        // transparent end. The fill uses the dark shade.
        darkColor = androidx.core.graphics.ColorUtils.setAlphaComponent(shadowColor, 68);
        midColor = androidx.core.graphics.ColorUtils.setAlphaComponent(shadowColor, 20);
        lightColor = androidx.core.graphics.ColorUtils.setAlphaComponent(shadowColor, 0);
        fillPaint.setColor(darkColor);
    }
}
