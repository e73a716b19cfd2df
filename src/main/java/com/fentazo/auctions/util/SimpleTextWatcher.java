package com.fentazo.auctions.util;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Tells its listener after every change of the watched text.
 */
public class SimpleTextWatcher implements TextWatcher {

    public interface Listener {
        void onWatchedTextChanged();
    }

    private final Listener listener;

    public SimpleTextWatcher(final Listener listener) {
        this.listener = listener;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        listener.onWatchedTextChanged();
    }
}
