package com.fentazo.auctions.svc.err;

import com.fentazo.auctions.svc.node.ErrorMessage;

/**
 * Created for the NO-ASSOCIATED-CUSTOMER-ERROR class.
 */
public class NoAssociatedCustomerException extends ProcotolException {
	private static final long serialVersionUID = 2501928374650192837L;

	public NoAssociatedCustomerException(ErrorMessage errorMsg) {
		super(errorMsg);
	}
}
