package com.fentazo.auctions.util;

/**
 * Receives the outcome of tokenizing a card with the CardConnect SDK (Utils.generateCardConnectToken):
 * the token, or the SDK's error message with hasErrorOccurred set.
 */
public interface OnCardConnectCallback {

    void onCardConnectTokenReceived(String tokenOrMessage, boolean hasErrorOccurred);
}
