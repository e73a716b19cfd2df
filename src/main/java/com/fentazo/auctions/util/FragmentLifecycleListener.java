package com.fentazo.auctions.util;

import android.support.v4.app.Fragment;

/**
 * Implemented by an activity that wants to know when one of its fragments is paused or resumed.
 */
public interface FragmentLifecycleListener {
    void onPauseFragment(Fragment fragment);

    void onResumeFragment(Fragment fragment);
}
