/*
 * Exception for a "CLIENT-AUTHORIZATION-ERROR" server payload, mapped to its own message and title
 * strings in place of the inherited ones.
 */
package com.fentazo.auctions.svc.err;

import com.fentazo.auctions.bidalotcoinauction.R;
import com.fentazo.auctions.svc.node.ErrorMessage;

public class ClientAuthError extends ProcotolException {
	private static final long serialVersionUID = -6761760577623712691L;

	public ClientAuthError(ErrorMessage errorMsg) {
		super(errorMsg);
	}
	
	public ClientAuthError(String errorMsg) {
		super(errorMsg);
	}
	
	@Override
	protected int getUserErrorMessageResId() {
		return R.string.error_exception_clientauth;
	}
	
	@Override
	protected int getUserErrorTitleResId() {
		return R.string.error_exception_clientauth_title;
	}
}
