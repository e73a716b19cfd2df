package com.fentazo.auctions.event;

import com.fentazo.auctions.svc.node.AuthObject;

public class UserRegistrationSuccessEvent {

    public final AuthObject authObject;

    public UserRegistrationSuccessEvent(final AuthObject authObject) {
        this.authObject = authObject;
    }
}
