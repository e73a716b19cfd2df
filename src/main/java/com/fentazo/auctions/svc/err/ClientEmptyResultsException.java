package com.fentazo.auctions.svc.err;

/**
 * A query that succeeded but returned no results; lists show their empty state for it.
 */
public class ClientEmptyResultsException extends Exception {
	private static final long serialVersionUID = 2283746501928374655L;
}
