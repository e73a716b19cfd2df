package com.fentazo.auctions.svc.err;

/**
 * The user's own sign-in failed on the device (no server error message came with it).
 */
public class UserAuthError extends Exception {
	private static final long serialVersionUID = 8192837465019283744L;
}
