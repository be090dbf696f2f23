package com.bravotro.app.SplashScreen;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.ids.attr.AttrIds;

/**
 * Reads its timing and direction settings from layout attributes, with built-in defaults for
 * anything the layout leaves out.
 */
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
        // Defaults are assigned first so each getInt call below falls back to them when the
        // attribute is absent or attrs is null.
        bottomTime = 500;
        bottomDir = 1;
        topTime = 500;
        topDir = 1;
        showNextPageDelay = 1500;
        if (attrs != null)
        {
            // The index in each getInt call is a position in AttrIds.attrIdList, not an attribute
            // id, so reordering that array changes which value lands in which field.
            TypedArray t = getContext().obtainStyledAttributes(attrs, AttrIds.attrIdList);
            bottomTime = t.getInt(3, bottomTime);
            bottomDir = t.getInt(0, bottomDir);
            topTime = t.getInt(4, topTime);
            topDir = t.getInt(1, topDir);
            showNextPageDelay = t.getInt(2, showNextPageDelay);
            t.recycle();
        }
    }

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
