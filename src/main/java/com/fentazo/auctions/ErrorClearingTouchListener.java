/*
 * Clears the error shown on the currently focused text field of the registration fragment's
 * activity when a move gesture reaches the view this listener is attached to.
 */
package com.fentazo.auctions;

import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

final
class ErrorClearingTouchListener implements View.OnTouchListener {
    private final UserRegistrationFragment fragment;

    ErrorClearingTouchListener(UserRegistrationFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_MOVE) {
            View focusedView = fragment.getActivity().getCurrentFocus();
            if (focusedView instanceof TextView) {
                TextView textView = (TextView) focusedView;
                if (textView.getError() != null) {
                    textView.setError(null);
                }
            }
        }
        // Returning false leaves the event unconsumed, so scrolling still works.
        return false;
    }
}
