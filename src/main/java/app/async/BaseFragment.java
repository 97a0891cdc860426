/*
 * Declares an abstract Fragment subclass that adds no members of its own.
 */
package app.async;

import androidx.fragment.app.Fragment;

public abstract class BaseFragment extends Fragment {
}
