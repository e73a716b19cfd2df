package com.fentazo.auctions.svc.err;

import com.fentazo.auctions.svc.node.ErrorMessage;

/**
 * Created for the ACCESS-TOKEN-REQUIRED class.
 */
public class AccessTokenRequiredException extends SessionException {
	private static final long serialVersionUID = 4650192837465019283L;

	public AccessTokenRequiredException(ErrorMessage errorMsg) {
		super(errorMsg);
	}
}
