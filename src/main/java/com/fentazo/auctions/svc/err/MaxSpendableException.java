package com.fentazo.auctions.svc.err;

import com.fentazo.auctions.svc.node.ErrorMessage;

/**
 * Created for the MAX_SPENDABLE class: the bid passes the bidder's spending limit.
 */
public class MaxSpendableException extends ServerException {
	private static final long serialVersionUID = 3592837465019283746L;

	public MaxSpendableException(ErrorMessage errorMsg) {
		super(errorMsg);
	}
}
