package com.fentazo.auctions.svc.node;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * A request to register to bid on an auction, with the profile changes, addresses and card chosen
 * on the way.
 */
public class AuctionRegistrationRequest implements Parcelable
{
    @SerializedName("auction_id")
    public String auctionId;
    @SerializedName("customer")
    public UpdateCustomerRequest updateCustomerRequest;
    @SerializedName("shipping_address")
    public AddressEntry shippingAddress;
    @SerializedName("billing_address")
    public AddressEntry billingAddress;
    @SerializedName("credit_card_id")
    public String creditCardId;
    public String pickup_location;

    public AuctionRegistrationRequest()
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
        dest.writeString(auctionId);
        dest.writeParcelable(updateCustomerRequest, flags);
        dest.writeParcelable(shippingAddress, flags);
        dest.writeParcelable(billingAddress, flags);
        dest.writeString(creditCardId);
        dest.writeString(pickup_location);
    }

    protected AuctionRegistrationRequest(Parcel parcel)
    {
        auctionId = parcel.readString();
        updateCustomerRequest = parcel.readParcelable(UpdateCustomerRequest.class.getClassLoader());
        shippingAddress = parcel.readParcelable(AddressEntry.class.getClassLoader());
        billingAddress = parcel.readParcelable(AddressEntry.class.getClassLoader());
        creditCardId = parcel.readString();
        pickup_location = parcel.readString();
    }

    public static final Parcelable.Creator<AuctionRegistrationRequest> CREATOR = new Parcelable.Creator<AuctionRegistrationRequest>()
    {
        @Override
        public AuctionRegistrationRequest createFromParcel(Parcel parcel)
        {
            return new AuctionRegistrationRequest(parcel);
        }

        @Override
        public AuctionRegistrationRequest[] newArray(int size)
        {
            return new AuctionRegistrationRequest[size];
        }
    };
}
