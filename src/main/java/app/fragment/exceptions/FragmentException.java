/*
 * Abstract subtype of FragmentStateException that adds no state; TargetFragmentException extends
 * it.
 */
package app.fragment.exceptions;

import androidx.fragment.app.Fragment;

public abstract class FragmentException extends FragmentStateException {
    public FragmentException(Fragment fragment, String message) {
        super(fragment, message);
    }
}
