/*
 * Base for the second registration step, which holds a shipping address in its arguments and
 * chooses the concrete fragment at run time. createWithAddress builds the instance first and then
 * attaches the address, so the branded and standard implementations both receive it under the same
 * key.
 */
package com.fentazo.auctions;

import android.os.Bundle;
import android.view.View;

import com.fentazo.auctions.svc.node.AddressEntry;
import com.fentazo.auctions.util.BaseFragment;
import com.fentazo.auctions.util.LogUtil;

public abstract class RegistrationSecondStepFragment
        extends BaseFragment
        implements View.OnClickListener {

    @Override
    protected abstract String getAnalyticsScreenName();

    private static final String TAG = "RegistrationSecondStepFragment";

    public static RegistrationSecondStepFragment createWithAddress(final AddressEntry addressEntry) {
        final RegistrationSecondStepFragment fragment = createFragmentInstance();
        final Bundle args = new Bundle();
        // The key is a plain literal; any code reading this argument must use the same string.
        args.putParcelable("arg_shipping_address", addressEntry);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Tries to instantiate the branded implementation; falls back to the standard one.
     */
    private static RegistrationSecondStepFragment createFragmentInstance() {
        Class<?> cls;
        RegistrationSecondStepFragment mFragment;

        try {
            String mClassName = "com.fentazo.auctions.branding.RegistrationSecondStepFragmentBrandImpl";

            // Loads the branded class by name. Any failure, including a class that does not extend
            // this type, whose ClassCastException falls to the Throwable clause, returns the
            // standard BidderRegistrationSecondStepFragment.
            cls = Class.forName(mClassName);
            mFragment = (RegistrationSecondStepFragment) cls.newInstance();
            if (mFragment != null) return mFragment;
        } catch (ClassNotFoundException | java.lang.InstantiationException | IllegalAccessException e) {
            LogUtil.LOGD(TAG, "Using standard register first step fragment impl");
            return new BidderRegistrationSecondStepFragment();
        } catch (Throwable e) {
            LogUtil.LOGD(TAG, "Using standard register first step fragment impl");
            return new BidderRegistrationSecondStepFragment();
        }

        LogUtil.LOGD(TAG, "Using standard register first step fragment impl");
        mFragment = new BidderRegistrationSecondStepFragment();
        return mFragment;
    }
}
