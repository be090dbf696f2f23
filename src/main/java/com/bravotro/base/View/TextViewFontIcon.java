package com.bravotro.base.View;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.bravotro.base.contorller.AppController;

/**
 * TextView drawn in the icon font (fonts/fontawesome_regular.ttf), so its text is an icon.
 */
public class TextViewFontIcon extends AppCompatTextView {

    public TextViewFontIcon(Context context, AttributeSet attrs) {
        super(context, attrs);
        try {
            setTypeface(AppController.getInstance().getIconFont());
        } catch (Exception ignored) {
            // No AppController (or no font asset): the default typeface stays.
        }
    }
}
