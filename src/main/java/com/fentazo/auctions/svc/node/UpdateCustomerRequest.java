package com.fentazo.auctions.svc.node;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/**
 * Changes to the signed-in user's profile; fields left null are not changed.
 */
public class UpdateCustomerRequest implements Parcelable
{
    public String title;
    public String given_name;
    public String family_name;
    public String company_name;
    public String phone_number;
    public String username_alias;
    public String preferred_payment_method;
    public JsonObject custom_fields;

    public UpdateCustomerRequest()
    {
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeString(title);
        dest.writeString(given_name);
        dest.writeString(family_name);
        dest.writeString(company_name);
        dest.writeString(phone_number);
        dest.writeString(username_alias);
        dest.writeString(preferred_payment_method);
        dest.writeString(custom_fields != null ? custom_fields.toString() : null);
    }

    protected UpdateCustomerRequest(Parcel parcel)
    {
        title = parcel.readString();
        given_name = parcel.readString();
        family_name = parcel.readString();
        company_name = parcel.readString();
        phone_number = parcel.readString();
        username_alias = parcel.readString();
        preferred_payment_method = parcel.readString();
        String customFieldsJson = parcel.readString();
        custom_fields = customFieldsJson != null ? new JsonParser().parse(customFieldsJson).getAsJsonObject() : null;
    }

    public static final Parcelable.Creator<UpdateCustomerRequest> CREATOR = new Parcelable.Creator<UpdateCustomerRequest>()
    {
        @Override
        public UpdateCustomerRequest createFromParcel(Parcel parcel)
        {
            return new UpdateCustomerRequest(parcel);
        }

        @Override
        public UpdateCustomerRequest[] newArray(int size)
        {
            return new UpdateCustomerRequest[size];
        }
    };
}
