package com.bravotro.base.View;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

import listener.TextActionListener;

/**
 * EditText that tells its TextActionListener when the user pastes, copies or cuts through the
 * text menu (after the field has done it).
 */
public class EditTextSpecial extends AppCompatEditText {

    private TextActionListener actionListener;

    public EditTextSpecial(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setEditTextActionInterface(TextActionListener listener) {
        this.actionListener = listener;
    }

    @Override
    public boolean onTextContextMenuItem(int id) {
        boolean handled = super.onTextContextMenuItem(id);
        if (actionListener != null) {
            if (id == android.R.id.paste || id == android.R.id.pasteAsPlainText) {
                actionListener.onPaste();
            } else if (id == android.R.id.copy) {
                actionListener.onCopy();
            } else if (id == android.R.id.cut) {
                actionListener.onCut();
            }
        }
        return handled;
    }
}
