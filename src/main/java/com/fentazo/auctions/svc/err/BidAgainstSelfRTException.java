package com.fentazo.auctions.svc.err;

import com.fentazo.auctions.svc.node.ErrorMessage;

/**
 * Created for the realtime BID_AGAINST_SELF class: the bidder already holds the highest bid.
 */
public class BidAgainstSelfRTException extends RTServerException {
	private static final long serialVersionUID = 7101928374650192833L;

	public BidAgainstSelfRTException(ErrorMessage errorMsg) {
		super(errorMsg);
	}
}
