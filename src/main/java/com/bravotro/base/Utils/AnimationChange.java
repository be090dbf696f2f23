/*
 * Runs a five-dot loading indicator. As children are added, the layout keeps the ImageViews with
 * the dotOne to dotFive ids, and a Handler-driven task lights one dot at a time, moving every 600
 * ms. setVisibility and the attach and detach callbacks start and stop the task, and the animating
 * flag decides whether each tick schedules the next.
 */
package com.bravotro.base.Utils;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bravotro.gharzolhasaneh.android.R;

public class AnimationChange extends RelativeLayout {
    private View imageOne = null;
    private View imageTwo = null;
    private View imageThree = null;
    private View imageFour = null;
    private View imageFive = null;
    private int firstColor;

    private int secondColor;
    /**
     * Built without a Looper argument, so it binds to the looper of the thread that creates the
     * view, normally the main thread where views may be changed.
     */
    private Handler handler = new Handler();
    private boolean animating = false;

    public AnimationChange(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        loadColors();
    }

    public AnimationChange(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        loadColors();
    }

    @Override
    public final void addView(View child, int index,
                              ViewGroup.LayoutParams params) {
        // Dots are picked up by id as the layout is inflated; other children are added but not
        // animated, and a dot that never arrives stays null.
        if (child instanceof ImageView) {
            if (child.getId() == R.id.dotOne) {
                imageOne = child;
            } else if (child.getId() == R.id.dotTwo) {
                imageTwo = child;
            } else if (child.getId() == R.id.dotThree) {
                imageThree = child;
            } else if (child.getId() == R.id.dotFour) {
                imageFour = child;
            } else if (child.getId() == R.id.dotFive) {
                imageFive = child;
            }
        }

        super.addView(child, index, params);
    }

    public void loadColors() {
        firstColor = getResources().getColor(R.color.animationActive);
        secondColor = getResources().getColor(R.color.animationInactive);
    }

    /**
     * Hiding only clears the flag; the next scheduled tick still runs once but does not
     * reschedule. Showing drops a pending tick first, so only one chain of ticks runs.
     */
    @Override
    public void setVisibility(int v) {
        if (v == View.VISIBLE) {
            animating = true;
            handler.removeCallbacks(animationTask);
            handler.post(animationTask);
        } else {
            animating = false;
        }

        super.setVisibility(v);
    }

    /**
     * A detached view drops its pending tick, and starts ticking again when attached while shown.
     */
    @Override
    protected void onDetachedFromWindow() {
        handler.removeCallbacks(animationTask);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (animating) {
            handler.removeCallbacks(animationTask);
            handler.post(animationTask);
        }
    }

    /**
     * step is the dot to light next: 0 lights dot one and darkens dot five, and 4 lights dot five
     * and wraps back to 0. A full cycle is five ticks, 3 s.
     */
    int step = 0;
    Runnable animationTask = new Runnable() {
        @Override
        public void run() {

            // If a dot is null, the tick throws before rescheduling, so the animation stops until
            // setVisibility or an attach while shown posts it again.
            try {
                if (step == 0) {
                    imageFive.setBackgroundColor(secondColor);
                    imageOne.setBackgroundColor(firstColor);
                    step = 1;
                } else if (step == 1) {
                    imageOne.setBackgroundColor(secondColor);
                    imageTwo.setBackgroundColor(firstColor);
                    step = 2;
                } else if (step == 2) {
                    imageTwo.setBackgroundColor(secondColor);
                    imageThree.setBackgroundColor(firstColor);
                    step = 3;
                } else if (step == 3) {
                    imageThree.setBackgroundColor(secondColor);
                    imageFour.setBackgroundColor(firstColor);
                    step = 4;
                } else if (step == 4) {
                    imageFour.setBackgroundColor(secondColor);
                    imageFive.setBackgroundColor(firstColor);
                    step = 0;
                }

                if (animating) {
                    handler.postDelayed(animationTask, 600);
                }
            } catch (Exception ex) {

            }
        }
    };
}
