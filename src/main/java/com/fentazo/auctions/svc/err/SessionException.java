package com.fentazo.auctions.svc.err;

import com.fentazo.auctions.svc.node.ErrorMessage;

/**
 * Created for the SESSION-ERROR class, the base of the access-token errors.
 */
public class SessionException extends ServerException {
	private static final long serialVersionUID = 1927384650192837465L;

	public SessionException(ErrorMessage errorMsg) {
		super(errorMsg);
	}
}
