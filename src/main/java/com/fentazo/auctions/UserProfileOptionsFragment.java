/*
 * Shows the signed-in user's name, email and phone with a menu of profile options, and routes
 * option taps either to nested fragments or to the host activity's ProfileOptionsListener. The
 * user record comes from the arguments or saved state in onCreate. On each onResume and each
 * UserProfileRefreshedEvent it is replaced by the user controller's current customer when one
 * exists, then displayed. Options are shown and wired in onActivityCreated according to build
 * rules, and default EventBus registration spans onStart to onStop.
 */
package com.fentazo.auctions;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fentazo.auctions.bidalotcoinauction.R;
import com.fentazo.auctions.event.UserProfileRefreshedEvent;
import com.fentazo.auctions.svc.node.CustomerDetailRecord;
import com.fentazo.auctions.util.BaseApplication;
import com.fentazo.auctions.util.DefaultBuildRules;
import com.fentazo.auctions.util.TenantBuildRules;

import de.greenrobot.event.EventBus;

public final class UserProfileOptionsFragment extends UserProfileFragment implements View.OnClickListener {
    /**
     * The host activity, cast in onAttach and cleared in onDetach.
     */
    protected ProfileOptionsListener listener;
    protected TextView nameView;
    protected TextView emailView;
    protected TextView phoneView;
    /**
     * Saved and restored under the ".userRecord" key and passed to the account-info and
     * change-password screens.
     */
    protected CustomerDetailRecord userRecord;

    @Override
    public final void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // A host that does not implement ProfileOptionsListener fails at attach, with a
            // message naming the activity class.
            this.listener = (ProfileOptionsListener) activity;
        } catch (ClassCastException e) {
            throw new RuntimeException(activity.getClass().getSimpleName() + " must implement " + ProfileOptionsListener.class.getSimpleName());
        }
    }

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Change password is always set up, while the other three options depend on build rules;
        // account info needs both live sales and account info enabled.
        setupOption(findViewById(R.id.profile_option_change_password), R.string.profile_change_password_option, R.drawable.ic_password);
        if (DefaultBuildRules.getInstance().isShippingOptionsEnabled()) {
            setupOption(findViewById(R.id.profile_option_shipping), R.string.profile_option_shipping, R.drawable.shipping_icon);
        }
        if (DefaultBuildRules.getInstance().isLiveSalesEnabled() && DefaultBuildRules.getInstance().isAccountInfoEnabled()) {
            setupOption(findViewById(R.id.profile_option_account_info), R.string.profile_account_info_option, R.drawable.ic_about);
        }
        if (DefaultBuildRules.getInstance().isSavedSearchesEnabled()) {
            setupOption(findViewById(R.id.profile_option_saved_searches), R.string.profile_option_saved_searches, R.drawable.icon_search_large);
        }
        // The text views are found here, which runs before onResume, so displayUser can fill them
        // from the first resume on.
        this.nameView = (TextView) findViewById(R.id.lblName);
        this.emailView = (TextView) findViewById(R.id.lblEmail);
        this.phoneView = (TextView) findViewById(R.id.lblPhone);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Saved state takes priority over the arguments when the fragment is recreated.
        Bundle data = savedInstanceState == null ? getArguments() : savedInstanceState;
        if (data != null) {
            this.userRecord = (CustomerDetailRecord) data.getParcelable(".userRecord");
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_userprofile, container, false);
    }

    @Override
    public final void onDetach() {
        super.onDetach();
        this.listener = null;
    }

    @Override
    public final void onClick(View v) {
        switch (v.getId()) {
            case R.id.profile_option_account_info:
                // Both nested screens need a user record, so a tap before one is loaded does
                // nothing.
                if (this.userRecord != null) {
                    replaceFragment(UserAccountInfoFragment.newInstance(this.userRecord), true);
                    return;
                }
                return;
            case R.id.profile_option_change_password:
                if (this.userRecord != null) {
                    replaceFragment(ChangePasswordDialogFragment.newInstance(this.userRecord), true);
                    return;
                }
                return;
            // These two options go to the host activity and are ignored once it has detached.
            case R.id.profile_option_saved_searches:
                if (this.listener != null) {
                    this.listener.onSavedSearchesClicked();
                    return;
                }
                return;
            case R.id.profile_option_shipping:
                if (this.listener != null) {
                    this.listener.onShippingClicked();
                    return;
                }
                return;
            default:
                return;
        }
    }

    @Override
    protected final String getAnalyticsScreenName() {
        return "UserProfileScreen";
    }

    @Override
    public final void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        super.onCreateOptionsMenu(menu, menuInflater);
        // Picks the dark menu variant when the branding uses the white theme.
        menuInflater.inflate(BaseApplication.getAppInstance().getBrandingController().getColorManager().isUsingWhiteTheme() ? R.menu.profile_menu_dark : R.menu.profile_menu, menu);
        getSupportActionBar().setTitle(R.string.profile);
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Runs on every resume, so a user replaced in the controller while this fragment was
        // paused is shown.
        loadFragmentImpl();
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        outState.putParcelable(".userRecord", this.userRecord);
        super.onSaveInstanceState(outState);
    }

    @Override
    public final void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
    }

    @Override
    public final void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_logout) {
            this.listener.onLogout();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The views are filled only when the record is non-null and the fragment is added, but the
     * record is stored either way, even when it is null. An empty email or phone shows the
     * not-specified text.
     */
    public final void displayUser(CustomerDetailRecord customerRecord) {
        if (customerRecord != null && isAdded()) {
            this.nameView.setText(customerRecord.getName());
            setTextOrDefault(this.emailView, customerRecord.getEmail(), getString(R.string.profile_not_specified));
            setTextOrDefault(this.phoneView, customerRecord.getPhoneNumber(), getString(R.string.profile_not_specified));
        }
        this.userRecord = customerRecord;
    }

    // Prefers the controller's current user over the saved record
    private void loadFragmentImpl() {
        CustomerDetailRecord currentUser = getUserController().customerDetails;
        if (currentUser != null) {
            this.userRecord = currentUser;
        }
        if (this.userRecord != null) {
            displayUser(this.userRecord);
        }
    }

    private void setupOption(View optionView, int titleRes, int iconRes) {
        // With profile editing disabled, no option is made visible or clickable and the settings
        // title is hidden (8 is View.GONE); the check repeats for each option.
        if (TenantBuildRules.getInstance().isDisableUserProfileEditing()) {
            ((TextView) findViewById(R.id.tvSettingTitle)).setVisibility(8);
            return;
        }
        TextView title = (TextView) optionView.findViewById(R.id.profile_option_title);
        ImageView icon = (ImageView) optionView.findViewById(R.id.profile_option_icon);
        // 0 is View.VISIBLE; the option's taps are routed to onClick, which switches on the view
        // id.
        optionView.setVisibility(0);
        optionView.setOnClickListener(this);
        title.setText(titleRes);
        icon.setImageResource(iconRes);
    }

    private static void setTextOrDefault(TextView textView, String text, String defaultText) {
        // Null or empty text falls back to the default.
        if (TextUtils.isEmpty(text)) {
            text = defaultText;
        }
        textView.setText(text);
    }

    public final void onEventMainThread(UserProfileRefreshedEvent event) {
        // A refresh finished elsewhere reloads from the controller, so the view follows the latest
        // profile.
        loadFragmentImpl();
    }

    public interface ProfileOptionsListener {
        void onLogout();

        void onSavedSearchesClicked();

        void onShippingClicked();
    }
}
