package com.fentazo.auctions;

import android.view.View;

import com.fentazo.auctions.util.BaseFragment;

/**
 * The sign-in screen (email and password); its host signs the user in through AuthListener.
 */
public abstract class SignInFragment extends BaseFragment implements View.OnClickListener {

    /** Implemented by the activity that hosts the sign-in screen. */
    public interface SignInListener extends AuthListener {
    }

    public static SignInFragment createInstance() {
        return new SignInFragmentDefaultImpl();
    }
}
