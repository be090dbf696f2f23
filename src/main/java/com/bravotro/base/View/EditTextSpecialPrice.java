/*
 * Regroups the field's text after every edit: the watcher removes the group separators, turns the
 * Arabic-script decimal sign into a dot, drops dots as setDotActive allows and writes back
 * PriceFormatter's result. The cursor keeps its distance from the end of the text.
 */
package com.bravotro.base.View;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

import app.util.PriceFormatter;

/**
 * Amount field: the digits are grouped by thousands with "," while typing. A decimal point is
 * kept only when setDotActive(true).
 */
public class EditTextSpecialPrice extends AppCompatEditText {

    /**
     * Read on each edit, so a change takes effect on the next keystroke; the text already shown is
     * not reformatted.
     */
    private boolean dotActive = true;

    public EditTextSpecialPrice(Context context, AttributeSet attrs) {
        super(context, attrs);
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String typed = s.toString();
                // Example: "1,234٫5" becomes "1234.5" before any dot handling.
                String plain = typed.replace(",", "").replace("،", "").replace("٫", ".");
                if (!dotActive) {
                    plain = plain.replace(".", "");
                } else if (plain.indexOf('.') != plain.lastIndexOf('.')) {
                    int dot = plain.indexOf('.');
                    plain = plain.substring(0, dot + 1) + plain.substring(dot + 1).replace(".", "");
                }
                String grouped = PriceFormatter.format(plain);
                // Unchanged text needs no rewrite, which also leaves the cursor where the user put
                // it.
                if (grouped.equals(typed)) {
                    return;
                }
                // Example: "123|4" has fromEnd 1, so in "1,234" the cursor lands at 4, still
                // before the "4".
                int fromEnd = typed.length() - Math.max(0, getSelectionEnd());
                // Without this, setText would call afterTextChanged again from inside itself.
                removeTextChangedListener(this);
                setText(grouped);
                setSelection(Math.max(0, Math.min(grouped.length(), grouped.length() - fromEnd)));
                addTextChangedListener(this);
            }
        });
    }

    public void setDotActive(boolean dotActive) {
        this.dotActive = dotActive;
    }
}
