/*
 * The three password rows share one inner layout, and findPasswordField pulls the masked EditText
 * out of each. The host must implement AuthListener, which is checked on attach and cleared on
 * detach. Typed text is saved to the instance-state bundle and restored when the view is rebuilt.
 * When the tenant uses Auth0 login, the old-password field and its icon are hidden and both
 * old-password checks are skipped.
 */
package com.fentazo.auctions;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.fentazo.auctions.bidalotcoinauction.R;
import com.fentazo.auctions.databinding.FragmentChangePasswordBinding;
import com.fentazo.auctions.svc.node.CustomerDetailRecord;
import com.fentazo.auctions.util.BaseActivity;
import com.fentazo.auctions.util.BaseApplication;
import com.fentazo.auctions.util.BaseDialogFragment;
import com.fentazo.auctions.util.TenantBuildRules;
import com.fentazo.auctions.util.Utils;

/**
 * Collects the old, new and confirm passwords, checks them locally and passes them to the host
 * through AuthListener.
 */
public final class ChangePasswordDialogFragment extends BaseDialogFragment implements View.OnClickListener {

    /**
     * Set in onAttach and nulled in onDetach.
     */
    private AuthListener listener;
    /**
     * Null when newInstance received null, because the key is then never written.
     */
    private CustomerDetailRecord customerRecord;
    private EditText oldPasswordField;
    private EditText newPasswordField;
    private EditText confirmPasswordField;

    public ChangePasswordDialogFragment() {
        super();
    }

    public static ChangePasswordDialogFragment newInstance(CustomerDetailRecord customerRecord) {
        final ChangePasswordDialogFragment fragment = new ChangePasswordDialogFragment();

        final Bundle args = new Bundle();
        // The key is written only for a non-null record; getParcelable then yields null.
        if (customerRecord != null) {
            args.putParcelable("user_record", customerRecord);
        }

        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 1: no title
        setStyle(1, R.style.AppTheme_Dialog);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must implement AuthListener; otherwise attach throws with the host's class
        // name.
        try {
            listener = (AuthListener) activity;
        } catch (ClassCastException ex) {
            throw new RuntimeException(activity.getClass().getSimpleName() + " must implement " + AuthListener.class.getSimpleName());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Binding the branding color manager lets the layout take its colors from the current
        // branding.
        FragmentChangePasswordBinding binding = (FragmentChangePasswordBinding) android.databinding.DataBindingUtil.inflate(inflater, R.layout.fragment_change_password, container, false);
        binding.setColorManager(BaseApplication.getAppInstance().getBrandingController().getColorManager());
        return binding.getRoot();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        ((BaseActivity)getActivity()).getSupportActionBar().setTitle(R.string.change_password);
        customerRecord = getArguments().getParcelable("user_record");

        // The fields must be found before the saved text is restored below.
        oldPasswordField = findPasswordField(R.id.change_password_old);
        newPasswordField = findPasswordField(R.id.change_password_new);
        confirmPasswordField = findPasswordField(R.id.change_password_confirm_new);

        // The icon is searched inside the old-password row only, so hiding it affects no other
        // row.
        final ImageView oldPasswordIcon = (ImageView) findViewById(R.id.change_password_old).findViewById(R.id.change_password_field_icon);

        oldPasswordField.setHint(R.string.change_password_current);
        newPasswordField.setHint(R.string.change_password_new);
        confirmPasswordField.setHint(R.string.change_password_confirm_new);

        final TextView saveButton = (TextView) findViewById(R.id.change_password_btn);
        saveButton.setText(getString(R.string.change_password).toUpperCase());
        saveButton.setOnClickListener(this);

        // Restores the text saved in onSaveInstanceState after recreation; fresh dialogs start
        // empty.
        if (savedInstanceState != null) {
            oldPasswordField.setText(savedInstanceState.getString("old_password"));
            newPasswordField.setText(savedInstanceState.getString("new_password"));
            confirmPasswordField.setText(savedInstanceState.getString("new_password_confirm"));
        }

        // Under Auth0 login the old password is not asked for, so its field and icon are removed
        // from layout.
        oldPasswordField.setVisibility(TenantBuildRules.getInstance().isFeatureAuth0Login() ? View.GONE : View.VISIBLE);
        oldPasswordIcon.setVisibility(TenantBuildRules.getInstance().isFeatureAuth0Login() ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Saves the text of all three fields under the keys read back in onActivityCreated.
        outState.putString("old_password", oldPasswordField.getText().toString());
        outState.putString("new_password", newPasswordField.getText().toString());
        outState.putString("new_password_confirm", confirmPasswordField.getText().toString());
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropping the reference stops the detached host from being held.
        listener = null;
    }

    @Override
    public void onClick(View v) {
        // The keyboard is hidden on any click, before validation.
        Utils.hideSoftKeyboard(getActivity(), v);

        switch (v.getId()) {
            case R.id.change_password_btn:
                final String oldPwd = oldPasswordField.getText().toString();
                final String newPwd = newPasswordField.getText().toString();
                final String confirmNewPwd = confirmPasswordField.getText().toString();
                // Minimum length for the new password: "abc12" (5 characters) fails, "abc123" (6)
                // passes.
                final int passwordMinLength = 6;

                boolean valid = true;

                // Only the first failing check shows a toast, in this order: old empty, new empty,
                // confirm empty, too short, old equals new, confirm mismatch. For example, old
                // "oldpass", new "secret1", confirm "secret2" passes the first five and fails the
                // mismatch check.
                if (TextUtils.isEmpty(oldPwd) && !TenantBuildRules.getInstance().isFeatureAuth0Login()) {
                    showToast(getString(R.string.change_password_field_not_filled_msg));
                    valid = false;
                } else if (TextUtils.isEmpty(newPwd)) {
                    showToast(getString(R.string.change_password_field_not_filled_msg));
                    valid = false;
                } else if (TextUtils.isEmpty(confirmNewPwd)) {
                    showToast(getString(R.string.change_password_field_not_filled_msg));
                    valid = false;
                } else if (newPwd.length() < passwordMinLength) {
                    showToast(getString(R.string.change_password_small_password_msg, passwordMinLength));
                    valid = false;
                } else if (oldPwd.equals(newPwd) && !TenantBuildRules.getInstance().isFeatureAuth0Login()) {
                    showToast(R.string.change_password_old_pwd_and_new_pwd_the_same);
                    valid = false;
                } else if (!newPwd.equals(confirmNewPwd)) {
                    showToast(R.string.change_password_pwd_and_confirm_pwd_not_match);
                    valid = false;
                }

                if (valid) {
                    // Reached only when every check passed, so confirmNewPwd equals newPwd here.
                    listener.onChangePasswordRequested(oldPwd, newPwd, confirmNewPwd);
                }

                break;
        }
    }

    /**
     * Each id names a row container, and the EditText is found inside it by the shared inner id.
     * The typeface is set to the default and a password transformation masks the text.
     */
    private EditText findPasswordField(int fieldId) {
        final EditText resultField = (EditText) findViewById(fieldId).findViewById(R.id.change_password_field);
        resultField.setTypeface(Typeface.DEFAULT);
        resultField.setTransformationMethod(new PasswordTransformationMethod());
        return resultField;
    }

    @Override
    protected String getAnalyticsScreenName() {
        return "ChangePasswordScreen";
    }
}
