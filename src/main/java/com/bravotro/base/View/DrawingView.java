/*
 * Records finger strokes into one Path and redraws that path after every touch event. clear
 * empties the path. getDrawingAsBase64 paints the same path onto a white bitmap the size of the
 * view and encodes it as a PNG. The drawn flag is set on touch down and reset by clear, and it
 * decides whether export returns an empty string.
 */
package com.bravotro.base.View;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;

import java.io.ByteArrayOutputStream;

/**
 * A pad drawn on with a finger (the signature); the drawing can be cleared or taken as a Base64
 * PNG.
 */
public class DrawingView extends View {

    private final Path path = new Path();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean drawn = false;

    public DrawingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.BLACK);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        // The stroke is 4 dp wide, turned into pixels by the screen density; at density 3 that is
        // 12 px.
        paint.setStrokeWidth(4 * getResources().getDisplayMetrics().density);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawPath(path, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (getParent() != null) {
                    // Stops a scrolling parent from taking over the gesture, so vertical strokes
                    // draw instead of scrolling the screen.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                path.moveTo(x, y);
                // The zero-length line makes a single tap leave a dot, drawn with the round cap.
                path.lineTo(x, y);
                drawn = true;
                break;
            case MotionEvent.ACTION_MOVE:
                path.lineTo(x, y);
                break;
            // Lifting the finger adds nothing; the next touch down starts a new subpath with
            // moveTo, so strokes are not joined.
            default:
                break;
        }
        invalidate();
        return true;
    }

    public void clear() {
        path.reset();
        drawn = false;
        invalidate();
    }

    /**
     * The drawing as a Base64 PNG on white; "" when nothing has been drawn.
     */
    public String getDrawingAsBase64() {
        // A width or height of 0 means the view has not been laid out, and Bitmap.createBitmap
        // would throw on that size.
        if (!drawn || getWidth() <= 0 || getHeight() <= 0) {
            return "";
        }
        Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        canvas.drawPath(path, paint);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        // The bitmap can be freed here because the compressed bytes are already in the stream.
        bitmap.recycle();
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }
}
