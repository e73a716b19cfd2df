package com.fentazo.auctions.svc.err;

import com.fentazo.auctions.svc.node.ErrorMessage;

/**
 * Created for the INVALID-ACCESS-TOKEN class.
 */
public class InvalidAccessTokenException extends SessionException {
	private static final long serialVersionUID = 2837465019283746501L;

	public InvalidAccessTokenException(ErrorMessage errorMsg) {
		super(errorMsg);
	}
}
