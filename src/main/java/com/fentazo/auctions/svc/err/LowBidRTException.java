package com.fentazo.auctions.svc.err;

import com.fentazo.auctions.svc.node.ErrorMessage;

/**
 * Created for the realtime BID_LOW class: another bid reached the asking price first.
 */
public class LowBidRTException extends RTServerException {
	private static final long serialVersionUID = 6019283746501928372L;

	public LowBidRTException(ErrorMessage errorMsg) {
		super(errorMsg);
	}
}
