/*
 * Collects an email address and asks the host activity to send a password reset. The host is
 * captured as AuthListener on attach and released on detach, and the submit button is wired once
 * the activity exists. Each resume opens the keyboard with focus on the email field. An empty or
 * malformed address shows a toast instead of calling the listener.
 */
package com.fentazo.auctions;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.fentazo.auctions.bidalotcoinauction.R;
import com.fentazo.auctions.util.BaseFragment;

public class ResetPasswordFragment extends BaseFragment implements View.OnClickListener {

    private AuthListener mAuthListener;

    public static final String SCREEN_NAME = "ResetPasswordScreen";

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Turns a missing interface into an error naming the activity class, such as "HostActivity
        // must implement AuthListener".
        try {
            mAuthListener = (AuthListener)activity;
        }
        catch (ClassCastException e) {
            throw new RuntimeException(activity.getClass().getSimpleName() +
                    " must implement " + AuthListener.class.getSimpleName());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_reset_password, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        findViewById(R.id.reset_password_btn_submit).setOnClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();

        showKeyboard();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        getSupportActionBar().setTitle(R.string.reset_password);
    }

    @Override
    public void onClick(View v) {

        // The keyboard is hidden on any click, before the button id is checked.
        hideKeyboard();

        if (v.getId() == R.id.reset_password_btn_submit) {

            EditText emailText = (EditText)findViewById(R.id.reset_password_email);
            String email = emailText.getText().toString();

            if (isValidEmail(email)) {
                mAuthListener.onResetPassword(email);
            }
            else {
                showToast(R.string.reset_password_invalid);
            }

        }
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // Drops the reference so the fragment does not hold the activity after detaching.
        mAuthListener = null;
    }

    /**
     * Rejects null or empty input before applying the platform email pattern.
     */
    public static boolean isValidEmail(CharSequence email) {
        return !TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    @Override
    public void showKeyboard() {

        // Looks up the email field before the base class shows the keyboard, then gives it focus
        // so typing goes there.
        EditText emailText = (EditText)findViewById(R.id.reset_password_email);
        super.showKeyboard();
        emailText.requestFocus();
    }

    @Override
    protected String getAnalyticsScreenName() {
        return SCREEN_NAME;
    }
}
