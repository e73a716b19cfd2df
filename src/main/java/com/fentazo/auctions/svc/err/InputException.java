package com.fentazo.auctions.svc.err;

import com.fentazo.auctions.svc.node.ErrorMessage;

/**
 * Created for the INPUT-ERROR class; the server's message tells which input was refused.
 */
public class InputException extends ProcotolException {
	private static final long serialVersionUID = 8374650192837465019L;

	public InputException(ErrorMessage errorMsg) {
		super(errorMsg);
	}
}
