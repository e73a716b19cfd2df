package com.fentazo.auctions;

import android.view.View;

import com.fentazo.auctions.util.BaseFragment;
import com.fentazo.auctions.util.LogUtil;

/**
 * Base class for the first registration step. create() returns the branded subclass when one is
 * present.
 */
public abstract class RegistrationFirstStepFragment
        extends BaseFragment
        implements View.OnClickListener
{
    @Override
    protected abstract String getAnalyticsScreenName();

    public static RegistrationFirstStepFragment create() {
        RegistrationFirstStepFragment fragment = createFragmentInstance();
        return fragment;
    }

    private static final String TAG = "RegistrationFirstStepFragment";

    /**
     * Tries to instantiate the branded implementation; falls back to the standard one.
     */
    private static RegistrationFirstStepFragment createFragmentInstance() {
        Class<?> cls;
        RegistrationFirstStepFragment mFragment;

        try {
            String mClassName = "com.fentazo.auctions.branding.RegistrationFirstStepFragmentBrandImpl";

            // The branded class must extend this class and have an accessible no-arg constructor.
            // A class of another type throws ClassCastException, which the second catch also turns
            // into the fallback.
            cls = Class.forName(mClassName);
            mFragment = (RegistrationFirstStepFragment) cls.newInstance();
            if (mFragment != null) return mFragment;
        } catch (ClassNotFoundException | java.lang.InstantiationException | IllegalAccessException e) {
            LogUtil.LOGD(TAG, "Using standard register first step fragment impl");
            return new BidderRegistrationFirstStepFragment();
        } catch (Throwable e) {
            LogUtil.LOGD(TAG, "Using standard register first step fragment impl");
            return new BidderRegistrationFirstStepFragment();
        }

        // Reached only if newInstance returned null.
        LogUtil.LOGD(TAG, "Using standard register first step fragment impl");
        mFragment = new BidderRegistrationFirstStepFragment();
        return mFragment;
    }

}
