/*
 * Base unchecked exception for these fragment errors, keeping the fragment beside the message;
 * getFragment is final, so subclasses cannot override it.
 */
package app.fragment.exceptions;

import androidx.fragment.app.Fragment;

public abstract class FragmentStateException extends RuntimeException {
    private final Fragment fragment;

    public FragmentStateException(Fragment fragment, String message) {
        super(message);
        this.fragment = fragment;
    }

    public final Fragment getFragment() {
        return fragment;
    }
}
