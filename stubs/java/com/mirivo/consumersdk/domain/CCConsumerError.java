/*
 * Stand-in for the error answer of a card-tokenizing SDK that no registry serves
 * (com.mirivo.consumersdk): only the members that the project calls.
 */
package com.mirivo.consumersdk.domain;

public final class CCConsumerError {

    private final String responseMessage;

    public CCConsumerError(String responseMessage) {
        this.responseMessage = responseMessage;
    }

    public String getResponseMessage() {
        return responseMessage;
    }
}
