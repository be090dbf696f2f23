/*
 * A text view that shows ASCII digits as Persian digits and can apply a font loaded by
 * AppController. The constructor reads the "font" style attribute and passes it to applyFont,
 * which looks the font up in AppController's font array. Every setText call that reaches the
 * overridden setText(CharSequence, BufferType) goes through toPersianDigits first, so digits are
 * swapped before the text is stored.
 */
package com.bravotro.base.View;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;

import com.bravotro.base.contorller.AppController;

import com.bravotro.gharzolhasaneh.android.R;

public class TextViewSpecialPersianNumber extends AppCompatTextView {

    public TextViewSpecialPersianNumber(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The attribute defaults to -1 when absent, which applyFont treats as "no font"; the
        // TypedArray is recycled before the font is applied.
        TypedArray arr = getContext().obtainStyledAttributes(attrs, R.styleable.TextViewSpecialPersianNumber);
        int font = arr.getInt(R.styleable.TextViewSpecialPersianNumber_font, -1);
        arr.recycle();
        applyFont(font);

    }



    /**
     * Index i holds the Persian digit for the value i, so a parsed ASCII digit indexes it
     * directly.
     */
    private static String[] persianDigits = new String[]{"۰", "۱", "۲", "۳", "۴", "۵", "۶", "۷", "۸", "۹"};

    /**
     * Builds a copy of the text in which only '0'..'9' are replaced, e.g. "Tel 12" becomes "Tel
     * ۱۲"; any other character, including digits of other scripts, is copied unchanged.
     */
    private static String toPersianDigits(String data) {
        if (data == null)
            return "";
        if (data.isEmpty())
            return "";
        String persianDigitstoReturn = "";
        char[] dataToCh = data.toCharArray();
        for (char c : dataToCh) {
            if ('0' <= c && c <= '9') {
                int number = Integer.parseInt(String.valueOf(c));
                persianDigitstoReturn += persianDigits[number];
            } else {
                persianDigitstoReturn += c;
            }
        }

        return persianDigitstoReturn;
    }

    /**
     * Applies a loaded font by its 1-based index; -1 leaves the typeface unchanged.
     */
    public void applyFont(int font) {
        // The count check keeps the 1-based index within the loaded fonts: with one font loaded,
        // font 1 maps to getFont(0) and font 2 is ignored.
        if (font != -1 && AppController.getInstance().getFontCount() >= font) {
            setTypeface(AppController.getInstance().getFont(font - 1));
        }
    }


    @Override
    public void setText(CharSequence s, TextView.BufferType type) {


        // A null text reaches the base view as an empty string, not null.
        String newText = toPersianDigits(s == null ? null : s.toString());
        super.setText(newText, type);


    }



}
