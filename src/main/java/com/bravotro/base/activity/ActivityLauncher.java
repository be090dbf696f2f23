/*
 * Holds one StartActivityForResult launcher and one pending callback: launch stores the callback
 * and starts the intent, and the registered result callback takes it, clears it, then calls it.
 */
package com.bravotro.base.activity;

import android.content.Intent;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultCaller;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

/**
 * Starts an activity for a result and hands the result to the callback given with that launch.
 * Must be created before the activity starts (BaseActivity creates it as a field).
 */
public class ActivityLauncher {

    public interface OnActivityResult<O> {
        void onActivityResult(O result);
    }

    private final ActivityResultLauncher<Intent> launcher;
    /**
     * Holds one callback at a time; a second launch before a result arrives replaces the stored
     * one.
     */
    private OnActivityResult<ActivityResult> callback;

    private ActivityLauncher(ActivityResultCaller caller) {
        launcher = caller.registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                new ActivityResultCallback<ActivityResult>() {
                    @Override
                    public void onActivityResult(ActivityResult result) {
                        // Cleared before the call, so a callback that launches again keeps its new
                        // callback instead of having it wiped afterwards.
                        OnActivityResult<ActivityResult> current = callback;
                        callback = null;
                        if (current != null) {
                            current.onActivityResult(result);
                        }
                    }
                });
    }

    /**
     * Registers in the constructor, so it must run while the caller still accepts registrations.
     */
    public static ActivityLauncher registerActivityForResult(ActivityResultCaller caller) {
        return new ActivityLauncher(caller);
    }

    public void launch(Intent intent, OnActivityResult<ActivityResult> callback) {
        this.callback = callback;
        launcher.launch(intent);
    }
}
