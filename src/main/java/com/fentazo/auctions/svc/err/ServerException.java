/*
 * Maps server error payloads onto a hierarchy of IOException subclasses and supplies user-facing
 * texts for them. createInstance tries the payload's errorClass, then each of its superclasses in
 * order, until getAppropriateException recognizes one. Subclasses choose their strings by
 * overriding the two resource-id hooks that getUserErrorMessage and getUserErrorTitle read.
 */
package com.fentazo.auctions.svc.err;

import android.content.res.Resources;
import android.text.TextUtils;

import com.fentazo.auctions.bidalotcoinauction.R;
import com.fentazo.auctions.svc.node.ErrorMessage;

import java.io.IOException;

public class ServerException extends IOException {
	private static final long serialVersionUID = -9149606060925472668L;

	/**
	 * Returns the first match, walking errorClass and then the superclasses. If none match, it
	 * returns a plain ServerException carrying only the message text. Example: errorClass "X" with
	 * superclasses ["PROTOCOL-ERROR", "ERROR"] gives three possible lookups; "X" fails, then
	 * "PROTOCOL-ERROR" yields a ProcotolException and the loop stops.
	 */
	public static ServerException createInstance(ErrorMessage errorMsg) {
		String classCursor = errorMsg.errorClass;
		// One lookup for errorClass plus one for each superclass.
		int numClasses = errorMsg.superclasses != null ? errorMsg.superclasses.length + 1 : 1;
		ServerException ex = null;
		
		while (numClasses > 0 && ex == null) {
			ex = getAppropriateException(errorMsg, classCursor);
			try {
				// After each lookup the cursor advances to the next superclass. With two
				// superclasses the index runs 0, 1, then 2, which is out of range on the final
				// pass and is swallowed. A null array, when there are no superclasses, is
				// swallowed the same way.
				classCursor = errorMsg.superclasses[errorMsg.superclasses.length - numClasses + 1];
			} catch (NullPointerException e) {
			} catch (ArrayIndexOutOfBoundsException e) {
			}
			numClasses--;
		}
		
		if (ex == null) {
			// Built from the message string, so getInternalErrorMessage returns null for this
			// fallback.
			ex = new ServerException(errorMsg.message);
		}
		
		return ex;
	}
	
	/**
	 * Returns null for an empty or unrecognized class name so the caller can try the next
	 * superclass. Names not in this list are offered to RTServerException last.
	 */
	private static ServerException getAppropriateException(ErrorMessage errorMsg, String errorClass) {
		if (TextUtils.isEmpty(errorClass)) {
			return null;
		} else if (errorClass.equals("ERROR")) {
			return new ServerException(errorMsg);
		} else if (errorClass.equals("PROTOCOL-ERROR")) {
			return new ProcotolException(errorMsg);
		} else if (errorClass.equals("SESSION-ERROR")) {
			return new SessionException(errorMsg);
		} else if (errorClass.equals("INVALID-ACCESS-TOKEN")) {
			return new InvalidAccessTokenException(errorMsg);
		} else if (errorClass.equals("EXPIRED-ACCESS-TOKEN") || errorClass.equals("EXPIRED-ACCESS-TOKEN-ERROR")) {
			return new ExpiredAccessTokenException(errorMsg);
		} else if (errorClass.equals("ACCESS-TOKEN-REQUIRED")) {
			return new AccessTokenRequiredException(errorMsg);
		} else if (errorClass.equals("RESOURCE-NOT-FOUND")) {
			return new ResourceNotFoundException(errorMsg);
		} else if (errorClass.equals("FACEBOOK-API-ERROR")) {
			return new FacebookAPIError(errorMsg);
		} else if (errorClass.equals("FACEBOOK-LOGIN-REQUIRED")) {
			return new FacebookLoginRequired(errorMsg);
		} else if (errorClass.equals("FACEBOOK-ACCESS-TOKEN-ERROR")) {
			return new FacebookAccessTokenError(errorMsg);
		} else if (errorClass.equals("SIMPLE-ERROR")) {
			return new SimpleException(errorMsg);
		} else if (errorClass.equals("INPUT-ERROR")) {
			return new InputException(errorMsg);
		} else if (errorClass.equals("CLIENT-AUTHORIZATION-ERROR")) {
			return new ClientAuthError(errorMsg);
		} else if (errorClass.equals("CLIENT-AUTHORIZATION-BLACKLISTED-ERROR")) {
			return new ClientAuthBlacklistedError(errorMsg);
		} else if (errorClass.equals("NO-ASSOCIATED-CUSTOMER-ERROR")) {
			return new NoAssociatedCustomerException(errorMsg);
		} else if (errorClass.equals("INVALID-CREDENTIALS")) {
			return new InvalidCredentialsException(errorMsg);
		} else if (errorClass.equals("MAX_SPENDABLE")) {
			return new MaxSpendableException(errorMsg);
		} else if (errorClass.equals("AUCTION-REGISTRATION-APPROVAL-REQUIRED")) {
			return new AuctionRegistrationRequiredException(errorMsg);
		} else if(RTServerException.handlesErrorClass(errorClass)) {
            return RTServerException.createInstance(errorMsg);
        }
		
		return null;
	}
	
	private ErrorMessage	mErrorMsg;

	protected ErrorMessage getInternalErrorMessage() {
		return mErrorMsg;
	}

	public ServerException(ErrorMessage errorMsg) {
		super(errorMsg.message);
		mErrorMsg = errorMsg;
	}

	public ServerException(String errorMsg) {
		super(errorMsg);
	}
	
	/**
	 * A positive resource id selects the localized string. Zero, the default here, falls back to
	 * the exception's message, which for payload-built instances is the server's message text.
	 */
	public final String getUserErrorMessage(Resources res) {
		int messageId = getUserErrorMessageResId();
		return messageId > 0 ? res.getString(messageId) : super.getLocalizedMessage();
	}
	
	/**
	 * The title defaults to a generic server title. A subclass whose hook returns zero or less
	 * gets an empty string.
	 */
	public final String getUserErrorTitle(Resources res) {
		int messageId = getUserErrorTitleResId();
		return messageId > 0 ? res.getString(messageId) : "";
	}
	
	protected int getUserErrorMessageResId() {
		return 0;
	}
	
	protected int getUserErrorTitleResId() {
		return R.string.error_title_server_default;
	}
}
