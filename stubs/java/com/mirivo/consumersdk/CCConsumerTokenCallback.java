/*
 * Stand-in for the token callback of a card-tokenizing SDK that no registry serves
 * (com.mirivo.consumersdk): only the members that the project calls.
 */
package com.mirivo.consumersdk;

import com.mirivo.consumersdk.domain.CCConsumerAccount;
import com.mirivo.consumersdk.domain.CCConsumerError;

public interface CCConsumerTokenCallback {

    void onCCConsumerTokenResponseError(CCConsumerError error);

    void onCCConsumerTokenResponse(CCConsumerAccount account);
}
