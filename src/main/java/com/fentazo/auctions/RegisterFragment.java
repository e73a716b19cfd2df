package com.fentazo.auctions;

import android.os.Bundle;
import android.view.View;

import com.fentazo.auctions.util.BaseFragment;

/**
 * The create-account form; register() checks the fields and hands the request to the host's
 * AuthListener.
 */
public abstract class RegisterFragment extends BaseFragment implements View.OnClickListener {

    public static final String ARG_FACEBOOK_TOKEN = "RegisterFragment.facebookToken";
    public static final String ARG_PREFILL_EMAIL = "RegisterFragment.prefillEmail";
    public static final String ARG_PREFILL_FIRST_NAME = "RegisterFragment.prefillFirstName";
    public static final String ARG_PREFILL_LAST_NAME = "RegisterFragment.prefillLastName";
    public static final String ARG_PREFILL_PHONENUM = "RegisterFragment.prefillPhoneNum";

    /**
     * The form, prefilled with the values given (each may be null); a Facebook token makes it
     * password-less.
     */
    public static RegisterFragment createInstance(String facebookToken, String email, String firstName,
                                                  String lastName, String phoneNumber) {
        RegisterFragment fragment = new RegisterFragmentDefaultImpl();
        Bundle args = new Bundle();
        args.putString(ARG_FACEBOOK_TOKEN, facebookToken);
        args.putString(ARG_PREFILL_EMAIL, email);
        args.putString(ARG_PREFILL_FIRST_NAME, firstName);
        args.putString(ARG_PREFILL_LAST_NAME, lastName);
        args.putString(ARG_PREFILL_PHONENUM, phoneNumber);
        fragment.setArguments(args);
        return fragment;
    }

    protected abstract void register();
}
