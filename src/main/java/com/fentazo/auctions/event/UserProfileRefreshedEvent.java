package com.fentazo.auctions.event;

import com.fentazo.auctions.svc.node.CustomerDetailRecord;

/**
 * The user's refreshed details; subscribers read them as customerDetailRecord, customerDetails
 * and user.
 */
public class UserProfileRefreshedEvent {

    public final CustomerDetailRecord customerDetailRecord;
    public final CustomerDetailRecord customerDetails;
    public final CustomerDetailRecord user;

    public UserProfileRefreshedEvent(final CustomerDetailRecord customerDetailRecord) {
        this.customerDetailRecord = customerDetailRecord;
        this.customerDetails = customerDetailRecord;
        this.user = customerDetailRecord;
    }
}
