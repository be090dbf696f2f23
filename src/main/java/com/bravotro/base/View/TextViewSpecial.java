package com.bravotro.base.View;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.bravotro.base.contorller.AppController;
import com.bravotro.gharzolhasaneh.android.R;

/**
 * TextView in one of the app's fonts, chosen by the layout attribute "font" (1-based index into
 * AppController's fonts; absent = unchanged). Text is shown as given.
 */
public class TextViewSpecial extends AppCompatTextView {

    public TextViewSpecial(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray arr = getContext().obtainStyledAttributes(attrs, R.styleable.TextViewSpecialPersianNumber);
        int font = arr.getInt(R.styleable.TextViewSpecialPersianNumber_font, -1);
        arr.recycle();
        if (font != -1 && AppController.getInstance().getFontCount() >= font) {
            setTypeface(AppController.getInstance().getFont(font - 1));
        }
    }
}
