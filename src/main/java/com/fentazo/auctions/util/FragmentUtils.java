package com.fentazo.auctions.util;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

/**
 * Puts a screen's fragment into its container. With transition the change is a navigation step:
 * it goes on the back stack (Back returns to the previous fragment) and is animated.
 */
public final class FragmentUtils {

    private FragmentUtils() {
    }

    public static void commitFragment(FragmentManager fragmentManager, int containerId, Fragment fragment, boolean transition) {
        FragmentTransaction ft = fragmentManager.beginTransaction();
        ft.replace(containerId, fragment);
        commit(ft, transition);
    }

    public static void addFragment(FragmentManager fragmentManager, int containerId, Fragment fragment, boolean transition) {
        FragmentTransaction ft = fragmentManager.beginTransaction();
        ft.add(containerId, fragment);
        commit(ft, transition);
    }

    private static void commit(FragmentTransaction ft, boolean transition) {
        if (transition) {
            ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
            ft.addToBackStack(null);
        }
        ft.commit();
    }
}
