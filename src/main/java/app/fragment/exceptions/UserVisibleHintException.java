/*
 * Unchecked exception whose message carries the requested visibility value, true or false, and the
 * fragment's toString.
 */
package app.fragment.exceptions;

import androidx.fragment.app.Fragment;

public final class UserVisibleHintException extends FragmentStateException {
    public UserVisibleHintException(Fragment fragment, boolean isVisible) {
        super(
                fragment,
                "Attempting to set user visible hint to " + isVisible + " for fragment " + fragment);
    }
}
