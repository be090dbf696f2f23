/*
 * Unchecked exception raised with a fragment and a container ViewGroup; its message joins both
 * toString values, and only the fragment stays reachable through getFragment.
 */
package app.fragment.exceptions;

import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

public final class FragmentTagException extends FragmentStateException {
    public FragmentTagException(Fragment fragment, ViewGroup container) {
        super(
                fragment,
                "Attempting to use <fragment> tag to add fragment "
                        + fragment
                        + " to container "
                        + container);
    }
}
