/*
 * Exception for a "FACEBOOK-API-ERROR" server payload. It overrides both resource ids, so users
 * see its own title and message instead of the server's text.
 */
package com.fentazo.auctions.svc.err;

import com.fentazo.auctions.bidalotcoinauction.R;
import com.fentazo.auctions.svc.node.ErrorMessage;

import java.io.Serializable;

public class FacebookAPIError extends ServerException implements
		Serializable {
	private static final long serialVersionUID = 7232873144399550328L;

	public FacebookAPIError(ErrorMessage errorMsg) {
		super(errorMsg);
	}

	public FacebookAPIError(String errorMsg) {
		super(errorMsg);
	}

	@Override
	protected int getUserErrorMessageResId() {
		return R.string.error_exception_facebookapi;
	}
	
	@Override
	protected int getUserErrorTitleResId() {
		return R.string.error_exception_facebookapi_title;
	}
}
