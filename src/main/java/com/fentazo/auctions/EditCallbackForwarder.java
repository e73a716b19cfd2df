/*
 * Passes a click on the identification references edit control to the owning account-info
 * fragment's callbacks, together with that fragment's customer record, and does nothing when
 * callbacks is null.
 */
package com.fentazo.auctions;

import com.fentazo.auctions.ui.widget.IdentificationReferencesView;

final class EditCallbackForwarder implements IdentificationReferencesView.EditClickCallback {
   private final UserAccountInfoFragment owner;

   EditCallbackForwarder(UserAccountInfoFragment owner) {
      this.owner = owner;
   }

   public final void onEditClick() {
      UserAccountInfoFragment fragment = this.owner;
      if(fragment.callbacks != null) {
         fragment.callbacks.onProfileEditRequested(fragment.customerRecord);
      }

   }
}
