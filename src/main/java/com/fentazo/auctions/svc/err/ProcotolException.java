package com.fentazo.auctions.svc.err;

import com.fentazo.auctions.svc.node.ErrorMessage;

/**
 * Created for the PROTOCOL-ERROR class and the base of the request errors below it.
 */
public class ProcotolException extends ServerException {
	private static final long serialVersionUID = 4018220157460310715L;

	public ProcotolException(ErrorMessage errorMsg) {
		super(errorMsg);
	}

	public ProcotolException(String errorMsg) {
		super(errorMsg);
	}
}
