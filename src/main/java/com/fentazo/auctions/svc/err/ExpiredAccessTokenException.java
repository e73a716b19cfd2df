package com.fentazo.auctions.svc.err;

import com.fentazo.auctions.svc.node.ErrorMessage;

/**
 * Created for the EXPIRED-ACCESS-TOKEN and EXPIRED-ACCESS-TOKEN-ERROR classes.
 */
public class ExpiredAccessTokenException extends SessionException {
	private static final long serialVersionUID = 3746501928374650192L;

	public ExpiredAccessTokenException(ErrorMessage errorMsg) {
		super(errorMsg);
	}
}
