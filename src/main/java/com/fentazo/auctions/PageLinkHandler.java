/*
 * Turns a page identifier string into a WebViewActivity launch from the owning
 * RegistrationPaymentFragment, marking the page as not top-level, and always returns null.
 */
package com.fentazo.auctions;

import android.content.Intent;

import com.fentazo.auctions.ui.WebViewActivity;

import java9.util.function.Function;

/**
 * Opens a page linked from the custom text block in a web view.
 */
final class PageLinkHandler implements Function {
    private final RegistrationPaymentFragment fragment;

    PageLinkHandler(RegistrationPaymentFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final Object apply(Object obj) {
        RegistrationPaymentFragment registrationPaymentFragment = this.fragment;
        // The argument is cast to String, so a value of any other type throws ClassCastException.
        String str = (String) obj;
        Intent intent = new Intent(registrationPaymentFragment.getActivity(), WebViewActivity.class);

        intent.putExtra(WebViewActivity.ARG_PAGE, str);
        intent.putExtra(WebViewActivity.ARG_TOP_LEVEL, false);

        registrationPaymentFragment.startActivity(intent);
        return null;
    }
}
