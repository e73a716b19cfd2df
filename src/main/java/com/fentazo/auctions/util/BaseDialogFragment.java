package com.fentazo.auctions.util;

import android.content.Context;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * Base of the app's dialog fragments (also shown inline, as the consignment steps are): reports
 * its screen to analytics when resumed and offers the view and keyboard helpers.
 */
public abstract class BaseDialogFragment extends DialogFragment {

    /**
     * The name under which this screen is reported to analytics; null reports nothing.
     */
    protected String getAnalyticsScreenName() {
        return null;
    }

    @Override
    public void onResume() {
        super.onResume();
        AnalyticsUtils.getInstance().trackView(getAnalyticsScreenName());
    }

    public com.fentazo.auctions.bidding.UserController getUserController() {
        return BaseApplication.getAppInstance().getUserController();
    }

    /** A view of this fragment's layout (or of its dialog), or null before it exists. */
    public View findViewById(int id) {
        if (getView() != null) {
            return getView().findViewById(id);
        }
        return getDialog() != null ? getDialog().findViewById(id) : null;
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
