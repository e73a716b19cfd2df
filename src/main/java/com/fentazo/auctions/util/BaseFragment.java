package com.fentazo.auctions.util;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.fentazo.auctions.bidding.LotController;
import com.fentazo.auctions.bidding.UserController;

/**
 * Base of the app's fragments: reports its screen to analytics when resumed and offers the
 * helpers the screens share.
 */
public abstract class BaseFragment extends Fragment {

    /**
     * What a screen asks of its host activity (BaseActivity implements it).
     */
    public interface NavigationRequestListener {
        void onReplaceFragment(Fragment fragment, boolean transition);

        void onAddFragment(Fragment fragment, boolean transition);

        void showDialogFragment(BaseDialogFragment dialogFragment);

        void onStartActivity(Intent intent);
    }

    /**
     * The name under which this screen is reported to analytics; null reports nothing.
     */
    protected String getAnalyticsScreenName() {
        return null;
    }

    @Override
    public void onCreate(android.os.Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The screens set their title and add their items (sign out, ...) in onCreateOptionsMenu.
        setHasOptionsMenu(true);
    }

    @Override
    public void onResume() {
        super.onResume();
        AnalyticsUtils.getInstance().trackView(getAnalyticsScreenName());
    }

    /**
     * Asks the host activity to show fragment in this screen's place (as a step Back returns
     * from, with transition).
     */
    protected void replaceFragment(Fragment fragment, boolean transition) {
        if (getActivity() instanceof NavigationRequestListener) {
            ((NavigationRequestListener) getActivity()).onReplaceFragment(fragment, transition);
        }
    }

    public BaseActivity getBaseActivity() {
        return (BaseActivity) getActivity();
    }

    /** The host activity when it is a MenuDrawerActivity, else null. */
    public MenuDrawerActivity getMenuDrawerActivity() {
        return getActivity() instanceof MenuDrawerActivity ? (MenuDrawerActivity) getActivity() : null;
    }

    public ActionBar getSupportActionBar() {
        return ((AppCompatActivity) getActivity()).getSupportActionBar();
    }

    public BaseApplication getBaseApplication() {
        return BaseApplication.getAppInstance();
    }

    public UserController getUserController() {
        return BaseApplication.getAppInstance().getUserController();
    }

    public LotController getLotController() {
        return BaseApplication.getAppInstance().getLotController();
    }

    /** A view of this fragment's layout, or null before the view exists. */
    public View findViewById(int id) {
        View root = getView();
        return root != null ? root.findViewById(id) : null;
    }

    /** Shows a short toast with the text, when attached. */
    public void showToast(String text) {
        if (getActivity() != null) {
            android.widget.Toast.makeText(getActivity(), text, android.widget.Toast.LENGTH_SHORT).show();
        }
    }

    public void showToast(int textRes) {
        if (getActivity() != null) {
            showToast(getString(textRes));
        }
    }

    public void hideKeyboard() {
        View focus = getActivity() != null ? getActivity().getCurrentFocus() : null;
        if (focus == null) {
            focus = getView();
        }
        if (focus != null) {
            InputMethodManager imm = (InputMethodManager) focus.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }

    public void showKeyboard() {
        View root = getView();
        if (root != null) {
            InputMethodManager imm = (InputMethodManager) root.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
        }
    }
}
