/*
 * Stand-in for the entry point of a card-tokenizing SDK that no registry serves
 * (com.mirivo.consumersdk): only the members that the project calls. It tokenizes on the device,
 * without any network (see CCConsumerApi).
 */
package com.mirivo.consumersdk;

public final class CCConsumer {

    private static final CCConsumer INSTANCE = new CCConsumer();

    private final CCConsumerApi api = new CCConsumerApi();

    private CCConsumer() {
    }

    public static CCConsumer getInstance() {
        return INSTANCE;
    }

    public CCConsumerApi getApi() {
        return api;
    }
}
