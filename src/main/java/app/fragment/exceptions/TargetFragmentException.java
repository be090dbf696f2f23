/*
 * Unchecked exception whose message names the fragment, via toString, that the target fragment was
 * requested from.
 */
package app.fragment.exceptions;

import androidx.fragment.app.Fragment;

public final class TargetFragmentException extends FragmentException {
    public TargetFragmentException(Fragment fragment) {
        super(fragment, "Attempting to get target fragment from fragment " + fragment);
    }
}
