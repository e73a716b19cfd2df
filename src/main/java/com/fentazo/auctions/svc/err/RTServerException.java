package com.fentazo.auctions.svc.err;

import com.fentazo.auctions.svc.node.ErrorMessage;

/**
 * An error that the realtime (live auction) server sends for a bid. Its error classes use
 * underscores ("BID_LOW"), unlike the REST API's dashed names.
 */
public class RTServerException extends ServerException {
	private static final long serialVersionUID = 5928374650192837461L;

	public static final String BID_LOW = "BID_LOW";
	public static final String BID_AGAINST_SELF = "BID_AGAINST_SELF";
	public static final String BID_ERROR = "BID_ERROR";

	public static boolean handlesErrorClass(String errorClass) {
		return BID_LOW.equals(errorClass) || BID_AGAINST_SELF.equals(errorClass) || BID_ERROR.equals(errorClass);
	}

	public static RTServerException createInstance(ErrorMessage errorMsg) {
		if (BID_LOW.equals(errorMsg.errorClass)) {
			return new LowBidRTException(errorMsg);
		} else if (BID_AGAINST_SELF.equals(errorMsg.errorClass)) {
			return new BidAgainstSelfRTException(errorMsg);
		}
		return new RTServerException(errorMsg);
	}

	public RTServerException(ErrorMessage errorMsg) {
		super(errorMsg);
	}
}
