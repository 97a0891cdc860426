/*
 * Builds one fragment transaction per call and commits it, optionally on the back stack.
 */
package utils;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

/**
 * Fragment transactions used by the screens: add to a container, show, hide.
 */
public final class FragmentUtils {

    private FragmentUtils() {
    }

    public static void addFragment(FragmentManager fm, int containerId, Fragment fragment, boolean addToBackStack) {
        FragmentTransaction ft = fm.beginTransaction().add(containerId, fragment);
        commit(ft, addToBackStack);
    }

    public static void showFragment(FragmentManager fm, Fragment fragment, boolean addToBackStack) {
        commit(fm.beginTransaction().show(fragment), addToBackStack);
    }

    public static void hideFragment(FragmentManager fm, Fragment fragment, boolean addToBackStack) {
        commit(fm.beginTransaction().hide(fragment), addToBackStack);
    }

    private static void commit(FragmentTransaction ft, boolean addToBackStack) {
        if (addToBackStack) {
            // With the transaction on the back stack, Back reverses it: it removes the added
            // fragment, or undoes the show or the hide.
            ft.addToBackStack(null);
        }
        // commit() schedules the transaction rather than running it at once, and it throws if the
        // activity's state is already saved.
        ft.commit();
    }
}
