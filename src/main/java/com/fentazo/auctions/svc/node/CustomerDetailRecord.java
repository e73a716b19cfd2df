package com.fentazo.auctions.svc.node;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The signed-in user's profile: name, contact, addresses, cards, custom (identification) fields,
 * and the user's auction registrations.
 */
public class CustomerDetailRecord implements Parcelable
{
    /** key of the cached copy of the profile */
    public static final String CACHE_TAG = "customer_detail_record";

    protected String row_id;
    protected String title;
    protected String given_name;
    protected String family_name;
    protected String company_name;
    protected String phone_number;
    protected String email_address;
    protected AddressEntry home_address;
    protected AddressEntry shipping_address;
    protected JsonObject custom_fields;
    protected ArrayList<CreditCardEntry> credit_cards;
    protected RegistrationEntry[] registrations;
    /** the registration for the auction a live room was joined for */
    protected RegistrationEntry auction_registration;

    /** When the profile was fetched; kept with the cached copy, so a cached profile shows its age. */
    public Date _timestampOfRequest = new Date();

    public CustomerDetailRecord()
    {
    }

    public String getId()
    {
        return row_id;
    }

    public String getTitle()
    {
        return title;
    }

    public String getGivenName()
    {
        return given_name;
    }

    public String getFamilyName()
    {
        return family_name;
    }

    /**
     * Given and family name joined by a space, leaving out a missing part.
     */
    public String getName()
    {
        StringBuilder sb = new StringBuilder();
        if (given_name != null)
        {
            sb.append(given_name);
        }
        if (family_name != null)
        {
            if (sb.length() > 0)
            {
                sb.append(' ');
            }
            sb.append(family_name);
        }
        return sb.toString();
    }

    public String getCompanyName()
    {
        return company_name;
    }

    public String getPhoneNumber()
    {
        return phone_number;
    }

    public String getEmail()
    {
        return email_address;
    }

    public AddressEntry getHomeAddress()
    {
        return home_address;
    }

    public AddressEntry getShippingAddress()
    {
        return shipping_address;
    }

    public JsonObject getCustomFields()
    {
        return custom_fields;
    }

    /**
     * Never null.
     */
    public List<CreditCardEntry> getCreditCards()
    {
        if (credit_cards == null)
        {
            credit_cards = new ArrayList<>();
        }
        return credit_cards;
    }

    /**
     * The preferred card, else the first one; null without cards.
     */
    public CreditCardEntry getCreditCard()
    {
        List<CreditCardEntry> cards = getCreditCards();
        for (CreditCardEntry card : cards)
        {
            if (card.isPreferred())
            {
                return card;
            }
        }
        return cards.isEmpty() ? null : cards.get(0);
    }

    public CreditCardEntry getCreditCard(String cardId)
    {
        if (cardId == null)
        {
            return null;
        }
        for (CreditCardEntry card : getCreditCards())
        {
            if (cardId.equals(card.getId()))
            {
                return card;
            }
        }
        return null;
    }

    /**
     * Replaces the card with the same id, or adds it. A preferred card makes the others not
     * preferred.
     */
    public void updateCreditCard(CreditCardEntry entry)
    {
        List<CreditCardEntry> cards = getCreditCards();
        boolean replaced = false;
        for (int i = 0; i < cards.size(); i++)
        {
            CreditCardEntry card = cards.get(i);
            if (entry.getId() != null && entry.getId().equals(card.getId()))
            {
                cards.set(i, entry);
                replaced = true;
            }
            else if (entry.isPreferred())
            {
                card.setPreferred(false);
            }
        }
        if (!replaced)
        {
            cards.add(entry);
        }
    }

    public void removeCreditCard(String cardId)
    {
        CreditCardEntry card = getCreditCard(cardId);
        if (card != null)
        {
            getCreditCards().remove(card);
        }
    }

    public RegistrationEntry[] getRegistrations()
    {
        return registrations;
    }

    /**
     * The registrations for one auction; an empty array when there are none.
     */
    public RegistrationEntry[] getRegistrations(String auctionId)
    {
        List<RegistrationEntry> found = new ArrayList<>();
        if (registrations != null && auctionId != null)
        {
            for (RegistrationEntry registration : registrations)
            {
                if (auctionId.equals(registration.getAuctionId()))
                {
                    found.add(registration);
                }
            }
        }
        return found.toArray(new RegistrationEntry[0]);
    }

    public RegistrationEntry getAuctionRegistration()
    {
        return auction_registration;
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeString(row_id);
        dest.writeString(title);
        dest.writeString(given_name);
        dest.writeString(family_name);
        dest.writeString(company_name);
        dest.writeString(phone_number);
        dest.writeString(email_address);
        dest.writeParcelable(home_address, flags);
        dest.writeParcelable(shipping_address, flags);
        dest.writeString(custom_fields != null ? custom_fields.toString() : null);
        dest.writeTypedList(credit_cards);
        dest.writeTypedArray(registrations, flags);
        dest.writeParcelable(auction_registration, flags);
        dest.writeLong(_timestampOfRequest != null ? _timestampOfRequest.getTime() : -1);
    }

    protected CustomerDetailRecord(Parcel parcel)
    {
        row_id = parcel.readString();
        title = parcel.readString();
        given_name = parcel.readString();
        family_name = parcel.readString();
        company_name = parcel.readString();
        phone_number = parcel.readString();
        email_address = parcel.readString();
        home_address = parcel.readParcelable(AddressEntry.class.getClassLoader());
        shipping_address = parcel.readParcelable(AddressEntry.class.getClassLoader());
        String customFieldsJson = parcel.readString();
        custom_fields = customFieldsJson != null ? new JsonParser().parse(customFieldsJson).getAsJsonObject() : null;
        credit_cards = parcel.createTypedArrayList(CreditCardEntry.CREATOR);
        registrations = parcel.createTypedArray(RegistrationEntry.CREATOR);
        auction_registration = parcel.readParcelable(RegistrationEntry.class.getClassLoader());
        long timestamp = parcel.readLong();
        _timestampOfRequest = timestamp != -1 ? new Date(timestamp) : null;
    }

    public static final Parcelable.Creator<CustomerDetailRecord> CREATOR = new Parcelable.Creator<CustomerDetailRecord>()
    {
        @Override
        public CustomerDetailRecord createFromParcel(Parcel parcel)
        {
            return new CustomerDetailRecord(parcel);
        }

        @Override
        public CustomerDetailRecord[] newArray(int size)
        {
            return new CustomerDetailRecord[size];
        }
    };
}
