/*
 * A FrameLayout that holds five integer settings taken from its XML attributes: a time and a
 * direction for the bottom, a time and a direction for the top, and a delay before the next page.
 * The constructor sets the defaults first, then overrides each one that the styled attributes
 * supply. The getters only return the values.
 */
package com.bravotro.app.SplashScreen;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bravotro.gharzolhasaneh.android.R;

public class CustomFrameTranslation extends FrameLayout
{
    private int bottomTime;
    private int bottomDir;
    private int topTime;
    private int topDir;
    private int showNextPageDelay;

    public CustomFrameTranslation(@NonNull Context context, @Nullable AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        // The defaults are set before the attributes are read, so each getInt call falls back to
        // them. With a null attrs they are the final values: 500, 1, 500, 1 and 1500.
        bottomTime = 500;
        bottomDir = 1;
        topTime = 500;
        topDir = 1;
        showNextPageDelay = 1500;
        if (attrs != null)
        {
            TypedArray t = getContext().obtainStyledAttributes(attrs, R.styleable.CustomFrameTranslation);
            bottomTime = t.getInt(R.styleable.CustomFrameTranslation_timeBottom, bottomTime);
            bottomDir = t.getInt(R.styleable.CustomFrameTranslation_directionBottom, bottomDir);
            topTime = t.getInt(R.styleable.CustomFrameTranslation_timeTop, topTime);
            topDir = t.getInt(R.styleable.CustomFrameTranslation_directionTop, topDir);
            showNextPageDelay = t.getInt(R.styleable.CustomFrameTranslation_showNextPageDelay, showNextPageDelay);
            // The TypedArray is recycled only after all five reads, because it cannot be read
            // again once it is recycled.
            t.recycle();
        }
    }

    /**
     * Delegates with defStyle 0, so no default style is applied and only the XML attributes and
     * the hard-coded defaults count.
     */
    public CustomFrameTranslation(@NonNull Context context, @Nullable AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public int getBottomDir()
    {
        return bottomDir;
    }

    public int getBottomTime()
    {
        return bottomTime;
    }

    public int getShowNextPageDelay()
    {
        return showNextPageDelay;
    }

    public int getTopDir()
    {
        return topDir;
    }

    public int getTopTime()
    {
        return topTime;
    }
}
