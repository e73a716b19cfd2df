package com.fentazo.auctions;

import com.fentazo.auctions.svc.node.AddressEntry;
import com.fentazo.auctions.svc.node.UpdateCustomerRequest;
import com.fentazo.auctions.svc.node.UserRegistrationRequest;

/**
 * What the sign-in, registration, password and account-edit screens ask of their host activity,
 * which runs the request and shows its progress and result.
 */
public interface AuthListener {
    void onLogin(String email, String password);

    void onRegister(UserRegistrationRequest request);

    void onResetPassword(String email);

    void onChangePasswordRequested(String oldPassword, String newPassword, String confirmNewPassword);

    /** Stores the address first, then the customer update. */
    void onUserInfoAndAddressUpdated(UpdateCustomerRequest request, AddressEntry address);

    void onUserInfoUpdated(UpdateCustomerRequest request);

    void onAddressUpdated(AddressEntry address);
}
