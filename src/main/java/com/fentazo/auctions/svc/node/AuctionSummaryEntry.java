package com.fentazo.auctions.svc.node;

import android.os.Parcel;
import android.os.Parcelable;

import com.fentazo.auctions.svc.Metal;
import com.fentazo.auctions.util.DateUtils;
import com.fentazo.auctions.util.DurationUtils;
import com.fentazo.auctions.util.ServerDateFormat;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class AuctionSummaryEntry extends ItemEntry implements Parcelable
{
    public static final String TYPE_LIVE = "live";
    public static final String TYPE_TIMED = "timed";
    public static final String TYPE_TIMED_THEN_LIVE = "timed_then_live";

    protected String title;
    protected String auction_code;
    protected String truncated_description;

    /** one of TYPE_LIVE, TYPE_TIMED, TYPE_TIMED_THEN_LIVE */
    protected String auction_type;

    /** server date strings; the auction ends at start_time plus duration */
    protected String start_time;
    /** ISO-8601 duration, e.g. P1DT2H */
    protected String duration;
    /** for timed-then-live auctions: when the live part starts and timed bidding stops */
    protected String live_start_time;

    protected int lot_count;
    protected String lot_url;
    protected String currency_code;
    protected boolean is_percentage_bidding;
    protected boolean is_proxy_bidding_available;
    protected BidTableEntry[] bid_table;

    /** buyer's premium in percent of the hammer price; null or 0 when there is none */
    protected String buyers_premium;

    protected String cover_thumbnail;
    protected String location_name;
    protected String viewing_information;
    protected String realtime_server_url;
    protected String contact_condition_report_email;
    protected boolean is_calendar_only;
    protected ArrayList<Metal> spot_prices;

    /** the signed-in user's registration for this auction, set locally */
    protected transient RegistrationEntry _registrationEntry;

    /** countdown text, set locally by updateTimeLeft */
    protected transient String mTimeLeftString;

    public AuctionSummaryEntry()
    {
        super();
    }

    public String getTitle()
    {
        return title;
    }

    public String getAuctionCode()
    {
        return auction_code;
    }

    public String getTruncatedDescription()
    {
        return truncated_description;
    }

    public boolean isLiveAuction()
    {
        return TYPE_LIVE.equals(auction_type);
    }

    public boolean isTimedAuction()
    {
        return TYPE_TIMED.equals(auction_type);
    }

    public boolean isTimedThenLiveAuction()
    {
        return TYPE_TIMED_THEN_LIVE.equals(auction_type);
    }

    public boolean isPercentageBidding()
    {
        return is_percentage_bidding;
    }

    public boolean isProxyBiddingAvailable()
    {
        return is_proxy_bidding_available;
    }

    public Date getStartTime()
    {
        return parseDate(start_time);
    }

    public long getDurationInMillis()
    {
        if (duration == null || duration.length() == 0)
        {
            return 0;
        }
        return DurationUtils.getDurationInMillis(duration);
    }

    public Date getEndTime()
    {
        Date start = getStartTime();
        return start == null ? null : new Date(start.getTime() + getDurationInMillis());
    }

    /**
     * Falls back to the end of the timed part when the auction names no live start.
     */
    public Date getLiveAuctionStartTime()
    {
        Date liveStart = parseDate(live_start_time);
        return liveStart != null ? liveStart : getEndTime();
    }

    private static Date parseDate(String serverDate)
    {
        if (serverDate == null)
        {
            return null;
        }
        return new ServerDateFormat().parse(serverDate);
    }

    /**
     * True when start and end fall on the same local calendar day.
     */
    public boolean isTheSameDay()
    {
        Date start = getStartTime();
        Date end = getEndTime();
        if (start == null || end == null)
        {
            return false;
        }
        Calendar startCal = Calendar.getInstance();
        startCal.setTime(start);
        Calendar endCal = Calendar.getInstance();
        endCal.setTime(end);
        return startCal.get(Calendar.YEAR) == endCal.get(Calendar.YEAR)
                && startCal.get(Calendar.DAY_OF_YEAR) == endCal.get(Calendar.DAY_OF_YEAR);
    }

    public boolean isStarted()
    {
        Date start = getStartTime();
        return start != null && !start.after(new Date());
    }

    /**
     * A timed-then-live auction whose live part has begun.
     */
    public boolean isStartedLive()
    {
        if (!isTimedThenLiveAuction())
        {
            return false;
        }
        Date liveStart = getLiveAuctionStartTime();
        return liveStart != null && !liveStart.after(new Date());
    }

    public boolean isAuctionClosed()
    {
        Date end = getEndTime();
        return end != null && !end.after(new Date());
    }

    /**
     * Upcoming covers every auction that has not closed yet, running ones included.
     */
    public boolean isUpcoming()
    {
        return !isAuctionClosed();
    }

    public long getTimeLeftInMillis()
    {
        Date end = getEndTime();
        return end == null ? 0 : end.getTime() - new Date().getTime();
    }

    public long getTimeLeftInMillisForTimeThenLiveAuction()
    {
        Date liveStart = getLiveAuctionStartTime();
        return liveStart == null ? 0 : liveStart.getTime() - new Date().getTime();
    }

    /**
     * Takes the countdown's remaining time; returns true when the text to show changed.
     */
    public boolean updateTimeLeft(long millisUntilFinished)
    {
        String timeLeft = DateUtils.convertDateToTimeLeftString(millisUntilFinished);
        boolean changed = !timeLeft.equals(mTimeLeftString);
        mTimeLeftString = timeLeft;
        return changed;
    }

    public boolean updateTimeLeftForTimedThenLiveAuction(long millisUntilFinished)
    {
        return updateTimeLeft(millisUntilFinished);
    }

    public String getTimeLeftForRegistrationString()
    {
        return mTimeLeftString;
    }

    public int getLotCount()
    {
        return lot_count;
    }

    public String getLotUrl()
    {
        return lot_url;
    }

    public String getCurrencyCode()
    {
        return currency_code;
    }

    public BidTableEntry[] getBidTable()
    {
        return bid_table;
    }

    /**
     * The price with the buyer's premium added, with the price's own scale. Without a premium the
     * price comes back unchanged.
     */
    public String getPremiumBidValueFromPrice(String price)
    {
        if (price == null || buyers_premium == null || buyers_premium.length() == 0)
        {
            return price;
        }
        BigDecimal premium = new BigDecimal(buyers_premium);
        if (premium.signum() == 0)
        {
            return price;
        }
        BigDecimal value = new BigDecimal(price);
        BigDecimal withPremium = value.add(value.multiply(premium).divide(new BigDecimal(100)));
        return withPremium.setScale(value.scale(), BigDecimal.ROUND_HALF_UP).toPlainString();
    }

    public String getCoverThumbnailUrl()
    {
        return cover_thumbnail;
    }

    public String getLocationName()
    {
        return location_name;
    }

    public String getViewingInformation()
    {
        return viewing_information;
    }

    public String getRealtimeServerUrl()
    {
        return realtime_server_url;
    }

    public String getContactConditionReportEmail()
    {
        return contact_condition_report_email;
    }

    public boolean isCalendarOnly()
    {
        return is_calendar_only;
    }

    public List<Metal> getSpotPrices()
    {
        return spot_prices;
    }

    public boolean hasSpotPrices()
    {
        return spot_prices != null && !spot_prices.isEmpty();
    }

    public RegistrationEntry get_registrationEntry()
    {
        return _registrationEntry;
    }

    public void setRegistrationEntry(RegistrationEntry registrationEntry)
    {
        this._registrationEntry = registrationEntry;
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    /**
     * The registration and the countdown text are local and not parceled.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        super.writeToParcel(dest, flags);
        dest.writeString(title);
        dest.writeString(auction_code);
        dest.writeString(truncated_description);
        dest.writeString(auction_type);
        dest.writeString(start_time);
        dest.writeString(duration);
        dest.writeString(live_start_time);
        dest.writeInt(lot_count);
        dest.writeString(lot_url);
        dest.writeString(currency_code);
        dest.writeByte((byte) (is_percentage_bidding ? 1 : 0));
        dest.writeByte((byte) (is_proxy_bidding_available ? 1 : 0));
        dest.writeTypedArray(bid_table, flags);
        dest.writeString(buyers_premium);
        dest.writeString(cover_thumbnail);
        dest.writeString(location_name);
        dest.writeString(viewing_information);
        dest.writeString(realtime_server_url);
        dest.writeString(contact_condition_report_email);
        dest.writeByte((byte) (is_calendar_only ? 1 : 0));
        dest.writeTypedList(spot_prices);
    }

    protected AuctionSummaryEntry(Parcel parcel)
    {
        super(parcel);
        title = parcel.readString();
        auction_code = parcel.readString();
        truncated_description = parcel.readString();
        auction_type = parcel.readString();
        start_time = parcel.readString();
        duration = parcel.readString();
        live_start_time = parcel.readString();
        lot_count = parcel.readInt();
        lot_url = parcel.readString();
        currency_code = parcel.readString();
        is_percentage_bidding = parcel.readByte() == 1;
        is_proxy_bidding_available = parcel.readByte() == 1;
        bid_table = parcel.createTypedArray(BidTableEntry.CREATOR);
        buyers_premium = parcel.readString();
        cover_thumbnail = parcel.readString();
        location_name = parcel.readString();
        viewing_information = parcel.readString();
        realtime_server_url = parcel.readString();
        contact_condition_report_email = parcel.readString();
        is_calendar_only = parcel.readByte() == 1;
        spot_prices = parcel.createTypedArrayList(Metal.CREATOR);
    }

    public static final Parcelable.Creator<AuctionSummaryEntry> CREATOR = new Parcelable.Creator<AuctionSummaryEntry>()
    {
        @Override
        public AuctionSummaryEntry createFromParcel(Parcel parcel)
        {
            return new AuctionSummaryEntry(parcel);
        }

        @Override
        public AuctionSummaryEntry[] newArray(int size)
        {
            return new AuctionSummaryEntry[size];
        }
    };
}
