/*
 * Unchecked exception whose message names the fragment, through its toString, and the previous ID
 * under which it was reused; getFragment returns the fragment.
 */
package app.fragment.exceptions;

import androidx.fragment.app.Fragment;

public final class FragmentReuseException extends FragmentStateException {
    public FragmentReuseException(Fragment fragment, String previousFragmentId) {
        super(
                fragment,
                "Attempting to reuse fragment "
                        + fragment
                        + " with previous ID "
                        + previousFragmentId);
    }
}
