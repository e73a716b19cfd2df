package com.fentazo.auctions.svc.err;

import com.fentazo.auctions.svc.node.ErrorMessage;

/**
 * Created for the FACEBOOK-ACCESS-TOKEN-ERROR class.
 */
public class FacebookAccessTokenError extends FacebookAPIError {
	private static final long serialVersionUID = 6192837465019283746L;

	public FacebookAccessTokenError(ErrorMessage errorMsg) {
		super(errorMsg);
	}
}
