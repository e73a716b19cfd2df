package com.fentazo.auctions.svc.err;

import com.fentazo.auctions.svc.node.ErrorMessage;

/**
 * Created for the SIMPLE-ERROR class; the server's message is shown as is.
 */
public class SimpleException extends ServerException {
	private static final long serialVersionUID = 7283746501928374650L;

	public SimpleException(ErrorMessage errorMsg) {
		super(errorMsg);
	}
}
