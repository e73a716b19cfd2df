/*
 * Stand-in for the tokenized account of a card-tokenizing SDK that no registry serves
 * (com.mirivo.consumersdk): only the members that the project calls.
 */
package com.mirivo.consumersdk.domain;

public final class CCConsumerAccount {

    private final String token;

    public CCConsumerAccount(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }
}
