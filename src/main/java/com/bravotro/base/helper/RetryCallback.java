package com.bravotro.base.helper;

/**
 * Called when the user asks to try a failed step again (e.g. the retry action of a snackbar).
 */
public interface RetryCallback {
    void onRetry();
}
