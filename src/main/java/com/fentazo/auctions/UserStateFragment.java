/*
 * Holds the signed-in user's profile across activity recreation and reports refresh results to the
 * host activity. The instance is retained and registered on the default EventBus from onCreate to
 * onDestroy, while listener is set in onAttach and cleared in onDetach. A refresh starts when the
 * activity is created, provided no record is held and the user is registered, and its success or
 * error event is forwarded to the current listener, if any.
 */
package com.fentazo.auctions;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;

import com.fentazo.auctions.event.UserProfileRefreshErrorEvent;
import com.fentazo.auctions.event.UserProfileRefreshedEvent;
import com.fentazo.auctions.svc.node.CustomerDetailRecord;
import com.fentazo.auctions.util.AuthController;
import com.fentazo.auctions.util.BaseApplication;

import de.greenrobot.event.EventBus;

public class UserStateFragment extends Fragment {
    public static final String TAG = "ce";
    private int failureCount = 0;
    private Handler handler = new Handler();
    private UserStateListener listener;
    /**
     * Last refreshed profile; it survives recreation because the instance is retained.
     */
    public CustomerDetailRecord userRecord;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Skips the request when a record is already held, as happens with the retained instance
        // after recreation.
        if (this.userRecord == null && AuthController.getInstance().isRegistered()) {
            refreshUserProfile();
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must implement UserStateListener; otherwise attach fails.
        if (activity instanceof UserStateListener) {
            this.listener = (UserStateListener) activity;
            return;
        }
        throw new IllegalStateException("Owner Activity must implement UserStateFragment Listener");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
        // Registered for the instance's whole life, so a refresh that ends while the activity is
        // being recreated still sets userRecord.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        this.listener = null;
    }

    /**
     * Asks the user controller to refresh; the result arrives as one of the two events handled
     * below.
     */
    public static void refreshUserProfile() {
        BaseApplication.getAppInstance().getUserController().refreshUserDetails();
    }

    public void onEventMainThread(UserProfileRefreshedEvent event) {
        // Success resets the failure count and stores the user even when no listener is attached,
        // whereas an error reaches only an attached listener and is otherwise dropped.
        this.failureCount = 0;
        this.userRecord = event.user;
        if (this.listener != null) {
            this.listener.onProfileRefreshed(this.userRecord);
        }
    }

    public void onEventMainThread(UserProfileRefreshErrorEvent event) {
        if (this.listener != null) {
            this.listener.onProfileError(event.error);
        }
    }

    public interface UserStateListener {
        void onProfileError(Throwable error);

        void onProfileRefreshed(CustomerDetailRecord customerDetailRecord);
    }
}
