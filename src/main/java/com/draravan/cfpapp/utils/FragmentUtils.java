package com.draravan.cfpapp.utils;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

public class FragmentUtils {

    /**
     * Returns the fragment tagged with the name of the top child back stack entry. This works only
     * if entries are pushed with a name equal to the fragment's tag.
     */
    public static Fragment getTopFragmentInStack(Fragment fragment, boolean includesSelf) {

        return getTopFragmentForFragmentManager(fragment.getChildFragmentManager(),
                includesSelf ? fragment : null);

    }

    private static Fragment getTopFragmentForFragmentManager(FragmentManager fragmentManager, Fragment fallbackFragment) {

        // With an empty child back stack, this returns the fragment itself when includesSelf is
        // true, otherwise null. It is also null when no fragment has that tag.
        return fragmentManager.getBackStackEntryCount() > 0

                // Since there is a backstack entry found, return the fragment corresponding to the name of the top entry
                ? fragmentManager.findFragmentByTag(fragmentManager.getBackStackEntryAt(fragmentManager.getBackStackEntryCount() - 1).getName())

                // Otherwise, return the fallback
                : fallbackFragment;

    }

}
