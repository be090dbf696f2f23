/*
 * Builds an indefinite Snackbar with the given colours, whose action calls the retry callback; the
 * caller must show it.
 */
package com.bravotro.base.helper;

import android.view.View;

import com.google.android.material.snackbar.Snackbar;

/**
 * Builds a Snackbar that stays until its action is tapped; the action calls onAction.onRetry().
 */
public class SnackbarHelper {

    public static Snackbar make(View view, String text, int bgColor, int textColor, String actionText, int actionColor, final RetryCallback onAction) {
        Snackbar snackbar = Snackbar.make(view, text, Snackbar.LENGTH_INDEFINITE);
        snackbar.setBackgroundTint(bgColor);
        snackbar.setTextColor(textColor);
        snackbar.setActionTextColor(actionColor);
        snackbar.setAction(actionText, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null callback is allowed: tapping the action then just dismisses the bar.
                if (onAction != null) {
                    onAction.onRetry();
                }
            }
        });
        return snackbar;
    }
}
