/*
 * Exception for a "RESOURCE-NOT-FOUND" server payload, mapped to its own message and title strings
 * so the raw server message is not shown.
 */
package com.fentazo.auctions.svc.err;

import com.fentazo.auctions.bidalotcoinauction.R;
import com.fentazo.auctions.svc.node.ErrorMessage;

public class ResourceNotFoundException extends ProcotolException {
	private static final long serialVersionUID = -3574874810021026526L;

	public ResourceNotFoundException(ErrorMessage errorMsg) {
		super(errorMsg);
	}
	
	public ResourceNotFoundException(String errorMsg) {
		super(errorMsg);
	}
	
	@Override
	protected int getUserErrorMessageResId() {
		return R.string.error_exception_resourcenotfound;
	}
	
	@Override
	protected int getUserErrorTitleResId() {
		return R.string.error_exception_resourcenotfound_title;
	}
}
