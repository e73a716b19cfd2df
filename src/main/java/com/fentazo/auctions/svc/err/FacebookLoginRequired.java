package com.fentazo.auctions.svc.err;

import com.fentazo.auctions.svc.node.ErrorMessage;

/**
 * Created for the FACEBOOK-LOGIN-REQUIRED class.
 */
public class FacebookLoginRequired extends FacebookAPIError {
	private static final long serialVersionUID = 5019283746501928374L;

	public FacebookLoginRequired(ErrorMessage errorMsg) {
		super(errorMsg);
	}
}
