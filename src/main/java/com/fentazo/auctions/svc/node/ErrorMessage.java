/*
 * Carries an error payload read by Gson. The JSON key "class" fills errorClass. getMessage
 * replaces the BID_LOW class with a localized string resource and otherwise returns the raw
 * message.
 */
package com.fentazo.auctions.svc.node;

import com.fentazo.auctions.bidalotcoinauction.R;
import com.fentazo.auctions.util.BaseApplication;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Arrays;

public class ErrorMessage implements Serializable 
{
	private static final long serialVersionUID = -1613969906175547625L;

	public String message;

	/**
	 * The annotation is needed because "class" is a Java keyword and cannot be used as a field
	 * name.
	 */
	@SerializedName("class")
	public String errorClass;

	public String[] superclasses;
	public String phone_number;
	public String email_address;

	public String given_name;
	public String family_name;
	public String facebook_uid;
	
	@Override
	public String toString()
	{
		return "ErrorMessage{" +
				"message='" + message + '\'' +
				", errorClass='" + errorClass + '\'' +
				", superclasses=" + Arrays.toString(superclasses) +
				", phone_number='" + phone_number + '\'' +
				", email_address='" + email_address + '\'' +
				", name='" + given_name + " " + family_name + '\'' +
				", facebook_uid='" + facebook_uid + '\'' +
				'}';
	}

    public String getMessage() {

        // The match is exact and case-sensitive. Any other or null class returns the raw message,
        // which may itself be null.
        if("BID_LOW".equals(errorClass))
        {
            return BaseApplication.getAppInstance().getApplicationContext().getString(R.string.error_bid_low);
        }

        return message;
    }
}
