/*
 * Contract for a profile editor's host: save a name with an address, a card with its billing
 * address and description, or customer details, and end editing.
 */
package com.fentazo.auctions;

import com.fentazo.auctions.svc.node.AddressEntry;
import com.fentazo.auctions.svc.node.UpdateCustomerRequest;
import com.stripe.android.model.Card;

public interface ProfileUpdateListener {
   void finishEditing();

   void saveAddress(String firstName, String lastName, AddressEntry address);

   void saveCard(AddressEntry address, Card card, String description);

   void saveCustomer(String firstName, String lastName, UpdateCustomerRequest request);
}
