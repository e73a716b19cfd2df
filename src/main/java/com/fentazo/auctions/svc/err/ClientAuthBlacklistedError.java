package com.fentazo.auctions.svc.err;

import com.fentazo.auctions.svc.node.ErrorMessage;

/**
 * Created for the CLIENT-AUTHORIZATION-BLACKLISTED-ERROR class.
 */
public class ClientAuthBlacklistedError extends ClientAuthError {
	private static final long serialVersionUID = 1465019283746501928L;

	public ClientAuthBlacklistedError(ErrorMessage errorMsg) {
		super(errorMsg);
	}
}
