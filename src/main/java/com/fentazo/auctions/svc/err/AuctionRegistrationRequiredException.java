package com.fentazo.auctions.svc.err;

import com.fentazo.auctions.svc.node.ErrorMessage;

/**
 * Created for the AUCTION-REGISTRATION-APPROVAL-REQUIRED class: the bidder's registration for the auction is not approved yet.
 */
public class AuctionRegistrationRequiredException extends ProcotolException {
	private static final long serialVersionUID = 4683746501928374650L;

	public AuctionRegistrationRequiredException(ErrorMessage errorMsg) {
		super(errorMsg);
	}
}
